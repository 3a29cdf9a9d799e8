#!/usr/bin/env bash
# Prepares Android inputs for the Maven build of the app (no Android SDK/AGP):
#  1. unzips every AAR copied by maven-dependency-plugin (target/aar/{main,test}-files -> target/aar/{main,test}/<g.a-v>/)
#     and extracts its classes.jar (+ libs/*.jar): main AARs -> target/aar-classes/main, test-only -> target/aar-classes/test
#  2. runs Debian's aapt (aapt1) over src/main/res + every AAR's res to produce
#       R.java for the app package and every library package (--extra-packages)
#       -> target/generated-sources/r
#     and the binary resources package Robolectric loads -> target/android/resources.ap_
set -euo pipefail
BASEDIR=$1; BUILD=$2; APP_PKG=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAR_MAIN=$BUILD/aar/main; AAR_TEST=$BUILD/aar/test
GEN=$BUILD/generated-sources/r; OUT=$BUILD/android
mkdir -p "$BUILD/aar-classes/main" "$BUILD/aar-classes/test" "$GEN" "$OUT/assets"

unpack_aars() { # $1 = dir of .aar files (copied by maven-dependency-plugin), $2 = dir to unpack to
  local f
  mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    unzip -q -o "$f" -d "$2/$(basename "$f" .aar)"
  done
}
unpack_aars "$BUILD/aar/main-files" "$AAR_MAIN"
# AAR res/values are written by aapt2; rewrite the two aapt2-only forms that aapt1 rejects:
#   <id name="x"/>                                -> <item type="id" name="x"/>
#   <attr format="f" name="android:x"/> (styleable) -> <attr name="android:x"/>  (no redefinition of framework attrs)
find "$AAR_MAIN" -path '*/res/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
  s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
  s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
  s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;'
# aapt2 allows forward references to ids declared later with @+id; aapt1 does not -> declare on use
find "$AAR_MAIN" -path '*/res/*/*.xml' ! -path '*/res/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'

unpack_aars "$BUILD/aar/test-files" "$AAR_TEST"

extract_classes() { # $1 = unpacked AAR dir, $2 = class output dir
  local jar
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$2"
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

res_args=(); pkgs=()
for d in "$AAR_MAIN"/*/; do
  d=${d%/}
  extract_classes "$d" "$BUILD/aar-classes/main"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  # a library needs an R class if it declares or uses resources (non-empty R.txt)
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then pkgs+=("$pkg"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$OUT/assets/"; fi
done
for d in "$AAR_TEST"/*/; do
  [ -d "$d" ] && extract_classes "${d%/}" "$BUILD/aar-classes/test"
done
if [ -d "$BASEDIR/src/main/assets" ]; then cp -r "$BASEDIR/src/main/assets/." "$OUT/assets/"; fi

# the code imports the R of the application id too
pkgs+=(ir.apan.Besharat)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v "^$APP_PKG\$" | paste -sd: -)
cp "$BASEDIR/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
# resources of the replacements in stubs/ (styles and drawables their callers name)
stub_res=(); if [ -d "$BASEDIR/stubs/res" ]; then stub_res=(-S "$BASEDIR/stubs/res"); fi


aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  -S "$BASEDIR/src/main/res" "${stub_res[@]}" "${res_args[@]}" \
  -A "$OUT/assets" \
  --custom-package "$APP_PKG" --extra-packages "$extra" \
  -J "$GEN" -F "$OUT/resources.ap_"

