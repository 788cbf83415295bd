#!/bin/bash
# Runs in generate-sources, after the pom copied every AAR (direct and transitive) into target/aar.
# 1. unpacks each AAR; its classes.jar and libs/*.jar go into target/classes, which is on every class path;
# 2. links src/main/res with each AAR's res/ against the API-29 framework (Debian's aapt v1):
#    target/app.ap_ for Robolectric, and R.java for the app and for each library package.
set -euo pipefail
cd "$(dirname "$0")"
res=(); pkgs=(); mkdir -p target/classes
for aar in target/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$aar")")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd target/classes && jar xf "../../$j"); done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -m1 -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
rm -f target/classes/module-info.class  # none seen, but one would make javac treat the app as a named module
# AAR res is written for aapt2; make it aapt-v1 friendly: <id> tags, re-declared formats of framework
# attrs, and android:lStar (API 31, core >= 1.7), unknown to API 29 (keeps the R field, drops the link).
sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#' \
  -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#' \
  -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' \
  -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen">\2</item>#' target/aar/*/res/values*/*.xml
# the framework-res.apk of API 29 lacks what AARs' values-v31+ name (system palette colours): drop them.
rm -rf target/aar/*/res/*-v3[1-9]*
# aapt v1 wants an id declared before a layout names it: let each AAR layout declare the ids it names.
sed -i 's#"@id/#"@+id/#g' target/aar/*/res/layout*/*.xml
rm -rf target/generated-sources/r; mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}"):core:res:login:app.res" -J target/generated-sources/r -F target/app.ap_
