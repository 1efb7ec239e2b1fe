#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class paths, compiles the
# resources with Debian's aapt into R classes and a resource apk, and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
PKG=com.lorvono.boostercleaner
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=() extra=()
for aar in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ]; then
    # Old aapt (API 29) cannot read newer resource forms: rewrite them.
    rm -rf "$d"/res/*-v3[1-9]* "$d"/res/*-v[4-9][0-9]*
    find "$d/res" -name '*.xml' -exec perl -0pi -e '
      s/<id name=/<item type="id" name=/g;
      s/(<attr) format="[^"]*" (name="android:)/$1 $2/g;
      s/(<attr name="android:[^"]*") format="[^"]*"/$1/g;
      s/\s*<attr name="android:lStar"\s*\/>//g;
      s/\s*android:lStar="[^"]*"//g;
      s/<dimen name="([^"]*)">([-0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
      s/"\@id\//"\@+id\//g if $ARGV =~ m{/layout};
    ' {} +
    # Material defines <macro> values: inline them where they are used, then drop the definitions.
    macros=$(find "$d/res" -path "*/values/*.xml" -exec perl -ne 'print "$1=$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' {} +)
    if [ -n "$macros" ]; then
      MACROS="$macros" find "$d/res" -name '*.xml' -exec perl -0pi -e '
        BEGIN { %m = map { split /=/, $_, 2 } split /\n/, $ENV{MACROS} }
        s/<macro name="[^"]+">[^<]*<\/macro>\s*//g;
        s/\@macro\/([A-Za-z0-9_]+)/$m{$1}/g;
      ' {} +
    fi
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then extra+=("$(perl -ne 'print $1 and exit if /package="([^"]+)"/' "$d/AndroidManifest.xml")"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/app.ap_" \
  --custom-package $PKG --extra-packages "$(printf "%s\n" "${extra[@]}" | sort -u | paste -sd:)"
# Add what the libraries' R.txt list and aapt did not make (androidx.core reads lStar's index).
for aar in "$T"/aar/*; do
  [ -s "$aar/R.txt" ] || continue
  pkg=$(perl -ne 'print $1 and exit if /package="([^"]+)"/' "$aar/AndroidManifest.xml")
  RTXT="$aar/R.txt" perl -0pi -e '
    my (%have, $cls, %add);
    for (split /\n/) { $cls = $1 if /static final class (\w+)/; $have{"$cls $1"} = 1 if /int(?:\[\])? (\w+)\s*=/; }
    open my $f, "<", $ENV{RTXT};
    while (my $l = <$f>) {
      my ($t, $type, $name, $v) = $l =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/ or next;
      next if $have{"$type $name"};
      $add{$type} .= "public static $t $name = $v;\n";
    }
    $add{styleable} .= "public static final int ColorStateListItem_android_lStar = $1;\n"
      if /ColorStateListItem_lStar\s*=\s*(\d+)/ && !$have{"styleable ColorStateListItem_android_lStar"};
    for my $type (keys %add) {
      s/(public static final class $type \{\n)/$1$add{$type}/
        or s/(public final class R \{\n)/$1public static final class $type {\n$add{$type}}\n/;
    }
' "$T/generated-sources/r/${pkg//.//}/R.java"
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=$PKG
PROPS
