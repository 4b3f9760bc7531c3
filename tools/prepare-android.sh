#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin:copy-dependencies
# has copied every AAR to target/aar-files/main/ (compile scope) or target/aar-files/test/
# (test scope), named groupId.artifactId-version.aar.
#  0. each AAR is unzipped to target/aar/<name>/ or target/aar-test/<name>/;
#  1. classes.jar (and libs/*.jar) of each AAR -> target/classes (or target/test-classes),
#     so javac, kotlinc and surefire see them (Maven puts no AAR on a class path itself);
#  2. aapt (Debian) -> R.java for the app and every AAR package, plus target/resources.ap_;
#  3. com/android/tools/test_config.properties for Robolectric's binary resources mode.
set -euo pipefail
BASE=${1:?basedir}; APP_PKG=${2:?app package}
T=$BASE/target; FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

explode() { # $1 = dir of .aar files, $2 = dir to unzip them into, one subdir each
  [ -d "$1" ] || return 0
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar); d="$2/$n"
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"; fi
  done
  return 0
}
explode "$T/aar-files/main" "$T/aar"
explode "$T/aar-files/test" "$T/aar-test"

unpack_classes() { # $1 = dir holding <artifact>/ subdirs, $2 = destination
  [ -d "$1" ] || return 0
  for j in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  return 0
}
unpack_classes "$T/aar" "$T/classes"
unpack_classes "$T/aar-test" "$T/test-classes"

# AAR_RES_SKIP: regex on the AAR dir name (groupId.artifactId-version) whose res/ is left out,
# e.g. '^androidx\.' when androidx AARs (Firebase, gms 17+) sit beside the support library:
# aapt 1 rejects their attrs ("already defined with incompatible format"); their R fields still
# come from the support library's same-named resources through --extra-packages.
SKIP=${AAR_RES_SKIP:-}
RES_ARGS=(-S "$BASE/src/main/res"); PKGS=()
for d in "$T"/aar/*/; do
  n=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    if [ -n "$SKIP" ] && [[ "$n" =~ $SKIP ]]; then :; else RES_ARGS+=(-S "$d/res"); fi
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

# the app's sources already hold the Manifest class that aapt makes for its declared permission
PKG_DIR=${APP_PKG//.//}
if [ -f "$BASE/src/main/java/$PKG_DIR/Manifest.java" ]; then rm -f "$T/generated-sources/r/$PKG_DIR/Manifest.java"; fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
