#!/bin/bash
# Called by exec-maven-plugin in generate-sources.
#  1. unzips every AAR that maven-dependency-plugin copied to target/aar-files/{main,test}
#  2. merges classes.jar (+ libs/*.jar) of main AARs into target/classes, of test-only AARs into target/test-classes
#  3. runs Debian's aapt (v1): R.java for the app package + every AAR package + extra packages, and the resource apk
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
# args: <basedir> <builddir> <app package>
set -euo pipefail
BASE=$1; BUILD=$2; PKG=$3
FILES=$BUILD/aar-files
AARS=$BUILD/aars
GEN=$BUILD/generated-sources/r
OUT=$BUILD/aapt
CLASSES=$BUILD/classes
TCLASSES=$BUILD/test-classes
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# the sources in the build: src/main/java less the files that src/build/excluded-sources.txt lists
# (and src/test/java less the lines there that start with src/test/java/), laid out as links
include() { # source dir, target dir, prefix of its lines in the list
  rm -rf "$2"; mkdir -p "$2"
  [ -d "$1" ] || return 0
  (cd "$1" && find . -type f | sed 's#^\./##' | sort) \
    | grep -vxF -f <(sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$BASE/src/build/excluded-sources.txt" | grep . \
                     | sed -n "s#^$3##p") \
    | while read -r f; do mkdir -p "$2/$(dirname "$f")"; ln -s "$1/$f" "$2/$f"; done
}
include "$BASE/src/main/java" "$BUILD/included-java" ""
include "$BASE/src/test/java" "$BUILD/included-test-java" "src/test/java/"
rm -rf "$AARS" "$GEN" "$OUT" "$BUILD/aapt-compat-res"; mkdir -p "$AARS" "$GEN" "$OUT" "$CLASSES" "$TCLASSES/com/android/tools"

unpack() { # aar destdir-for-classes
  local aar=$1 dest=$2 name; name=$(basename "$aar" .aar)
  mkdir -p "$AARS/$name"
  unzip -q -o "$aar" -d "$AARS/$name"
  for j in "$AARS/$name/classes.jar" "$AARS/$name"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -x 'META-INF/*' -d "$dest" 2>/dev/null || true
    # kotlinc finds top-level functions of a class directory (androidx.core.view.isVisible, ...) only
    # through META-INF/*.kotlin_module
    unzip -q -o "$j" 'META-INF/*.kotlin_module' -d "$dest" 2>/dev/null || true
  done
  return 0
}
for f in "$FILES"/main/*.aar; do [ -e "$f" ] && unpack "$f" "$CLASSES"; done
for f in "$FILES"/test/*.aar; do
  [ -e "$f" ] || continue
  [ -e "$FILES/main/$(basename "$f")" ] && continue
  unpack "$f" "$TCLASSES"
  rm -rf "$AARS/$(basename "$f" .aar)"   # test-only AARs take no part in resources
done

if [ "${AAPT_NO_COMPAT:-}" != 1 ]; then
# aapt v1 does not know the short form <id name="x"/> that newer AARs use (aapt2 does)
find "$AARS" -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
# nor a format on a framework attr inside a declare-styleable (constraintlayout 2.1.4:
# <attr format="dimension" name="android:translationX"/> -> 'Attribute "android:translationX" has already been defined')
find "$AARS" -path '*/res/values*/*.xml' -exec sed -i -E \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +

# Framework attrs newer than Debian's framework-res.apk (Android 10, API 29), e.g. android:lStar (API 31)
# in core>=1.7.0's <declare-styleable name="ColorStateListItem">: aapt v1 stops with
# "unable to find attribute android:lStar". Rename them to a local attr android_X, which keeps the
# R field name (ColorStateListItem_android_lStar) that the AAR's classes read.
aapt dump resources "$FRAMEWORK" | grep -oE 'spec resource 0x0101[0-9a-f]+ android:attr/[A-Za-z0-9_]+' \
  | sed 's#.*android:attr/##' | sort -u > "$OUT/framework-attrs.txt"
COMPAT=$BUILD/aapt-compat-res/values
mkdir -p "$COMPAT"
missing=$(grep -rhoE '<attr name="android:[A-Za-z0-9_]+"' "$AARS"/*/res/values* 2>/dev/null \
  | sed -E 's/.*android:([A-Za-z0-9_]+)"/\1/' | sort -u | grep -vxF -f "$OUT/framework-attrs.txt" || true)
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for a in $missing; do echo "  <attr name=\"android_$a\" format=\"float|integer|boolean|color|dimension|string|reference|enum|flags|fraction\"/>"; done
  echo '</resources>'; } > "$COMPAT/compat_attrs.xml"
for a in $missing; do
  echo "aapt compat: android:$a is not in framework-res.apk, renamed to android_$a" >&2
  grep -rlF "android:$a\"" "$AARS"/*/res/values* | xargs -r sed -i "s#<attr name=\"android:$a\"#<attr name=\"android_$a\"#g"
done

fi

args=(-S "$BASE/src/main/res")
extra=()
for d in "$AARS"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$PKG" ]; then extra+=("$p"); fi
  fi
done
if [ -f "$BASE/src/build/extra-r-packages.txt" ]; then
  while read -r p; do [ -n "$p" ] && extra+=("$p"); done < "$BASE/src/build/extra-r-packages.txt"
fi
[ -d "$BUILD/aapt-compat-res" ] && args+=(-S "$BUILD/aapt-compat-res")
EXTRA=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)
ASSETS=$BASE/src/main/assets
[ -d "$ASSETS" ] || { ASSETS=$BUILD/empty-assets; mkdir -p "$ASSETS"; }
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" "${args[@]}" -A "$ASSETS" \
  -J "$GEN" --custom-package "$PKG" --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"
set +x
cat > "$TCLASSES/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$ASSETS
android_custom_package=$PKG
PROPS
