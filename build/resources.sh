#!/bin/bash
# Unpacks each AAR's classes into target/classes and builds the resources with aapt.
set -e
mkdir -p target/aar target/generated-sources/r
for file in "$@"; do
    [[ $file == *.aar ]] || continue
    dir=target/aar/$(basename "$file" .aar)
    unzip -qo "$file" -d "$dir"
    unzip -qo "$dir/classes.jar" -d target/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=$(sed -n 's/.*package="\([^"]*\)".*/:\1/p' "$dir/AndroidManifest.xml")
done
aapt package -m -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" -J target/generated-sources/r -F target/app.ap_
rm -r target/generated-sources/r/com/eldara
