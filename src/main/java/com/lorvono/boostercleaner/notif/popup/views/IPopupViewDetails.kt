/*
 * Supplies the icon, texts, tint colours and button label that a popup view shows.
 */
package com.lorvono.boostercleaner.notif.popup.views

interface IPopupViewDetails {
    fun iconResource(): Int
    fun descriptionText(): String
    fun compoundText(): String
    fun compoundTextTintColorResource(): Int
    fun buttonTextResource(): Int
    fun iconTintColorResource(): Int
}
