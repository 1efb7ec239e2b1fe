/*
 * ViewModel factory that builds any requested class by reflection, passing its one shared
 * Optimization to a public constructor taking exactly that type.
 */
package com.lorvono.boostercleaner.mvvm.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization

@Suppress("UNCHECKED_CAST")
class FragmentBaseModelFactory(
    private val optimization: Optimization
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // getConstructor throws NoSuchMethodException when the class has no such constructor.
        return modelClass.getConstructor(Optimization::class.java)
            .newInstance(optimization)
    }
}
