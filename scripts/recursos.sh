#!/usr/bin/env bash
# Unpacks the AAR and apklib dependencies (copied to target/aars by maven-dependency-plugin) and runs
# aapt once: target/resources.ap_ for Robolectric and the R classes for the app, its libraries and
# each AAR's package. Called by pom.xml at generate-sources.
set -euo pipefail
T=target
mkdir -p "$T/aar" "$T/apklib" "$T/classes" "$T/generated-sources/r" "$T/generated-sources/apklib"
res_args=()
pacotes="br.gov.miterio.receita.rfb:br.gov.miterio.receita.quiz:com.viewpagerindicator"
for aar in "$T"/aars/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            # exit code 11: the jar holds nothing but META-INF (support-v4)
            unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$T/classes" || [ $? -eq 11 ]
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pacotes="$pacotes:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
# viewpagerindicator: only the indicator the app uses and its interface; the bundled support jar stays out.
apklib="$T/apklib/viewpagerindicator"
if [ ! -d "$apklib" ]; then
    unzip -q -o "$T"/aars/com.viewpagerindicator.library.apklib -d "$apklib"
    mkdir -p "$T/generated-sources/apklib/com/viewpagerindicator"
    cp "$apklib"/src/com/viewpagerindicator/{UnderlinePageIndicator,PageIndicator}.java "$T/generated-sources/apklib/com/viewpagerindicator/"
fi
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res_args[@]}" -S "$apklib/res" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$pacotes"
