#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (main/ and test/): their classes go into the
# class output (Maven puts no AAR on a class path), their resources and package names go to
# Debian's aapt, which makes the app's R, each library's R and the resource apk Robolectric loads.
# Usage: scripts/aars.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/.."
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
pkgs=()
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
    [ -f "$aar" ] || continue
    d="$t/aar/x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    out="$t/classes"
    case "$aar" in "$t"/aar/test/*) out="$t/test-classes" ;; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    [ "$out" = "$t/classes" ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt v1 knows the framework of API 29 only: drop qualifiers above it and the one newer
        # attribute (android:lStar) the base values use, spell ids the way aapt v1 reads them and
        # leave the framework's own attributes their framework formats and write fractions
        # as aapt v1 takes them.
        find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
        find "$d/res" -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e '/<attr name="android:lStar"\s*\/>/d' \
            -e 's#android:lStar="[^"]*"##g' \
            -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
            -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
        # aapt v1 takes no forward reference to an id a layout defines further down.
        find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +
        res+=(-S "$d/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    # A library whose R the sources hold already (com/parse/R.java) gets none made.
    if [ -n "$pkg" ] && [ ! -f "src/main/java/${pkg//.//}/R.java" ]; then pkgs+=("$pkg"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_"

# aapt v1 drops android:lStar (API 31) from the styleable ColorStateListItem, which androidx.core
# reads under R.styleable.ColorStateListItem_android_lStar: that name points at the library's own
# lStar attribute, the one androidx.core falls back to (P8: Material's widgets inflate such lists).
find "$t/generated-sources/r" -name R.java -exec sed -i \
    's/^\(\s*\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' {} +
