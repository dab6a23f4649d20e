#!/bin/sh
# Unpacks the support-library AARs that Maven resolved (their classes onto the class path, their
# resources beside the app's), then runs Debian's aapt once: R.java for the app and every library
# package, and target/resources.ap_ with the compiled resources and assets, which Robolectric loads.
set -e
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
work="$target/aars"
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

resdirs=""
packages=""
n=0
unpack() { # $1 = list file, $2 = class output folder
    for aar in $(tr ':' ' ' < "$1"); do
        n=$((n + 1))
        dir="$work/$n-$(basename "$aar" .aar)"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
        done
        if [ "$2" = "$target/classes" ]; then
            [ -d "$dir/res" ] && resdirs="$resdirs -S $dir/res"
            if [ -s "$dir/R.txt" ]; then
                pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
                packages="${packages:+$packages:}$pkg"
            fi
        fi
    done
}
unpack "$target/aars-app.txt" "$target/classes"
unpack "$target/aars-test.txt" "$target/test-classes"

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" $resdirs \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers
PROPS
