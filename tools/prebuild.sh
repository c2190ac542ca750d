#!/usr/bin/env bash
# Runs inside `mvn` (exec-maven-plugin, phase initialize), after maven-dependency-plugin copied the AARs.
#  1. unzip each AAR; its classes.jar (+ libs/*.jar) -> target/classes (main scope) or target/test-classes
#     (test-only AARs): both directories are on Maven's class paths for kotlinc, javac and surefire.
#  2. aapt (Debian's, v1) links app res + filtered library res against the API-29 framework-res.apk
#     -> target/resources.ap_ ; ids of the hand-written R.java are pinned through a generated public.xml.
#  3. R classes: full R for the extra app packages (APP_R_PACKAGES), per-library R from each R.txt.
#  4. com/android/tools/test_config.properties tells Robolectric to use the binary resources.
#  0. src/main/java + stubs/ less the files of tools/not-built.txt -> target/src, the one source root of the build.
set -euo pipefail
BASE=$1; T=$2
APP_R_JAVA=${APP_R_JAVA:-$BASE/src/main/java/com/torrovia/video/R.java}
APP_R_PACKAGES=${APP_R_PACKAGES:-com.torrovia.videolib:com.torrovia.videoui}
MIN_SDK=${MIN_SDK:-24}
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FW ]; then
  echo "prebuild.sh: needs Debian's aapt: apt-get update && apt-get install -y aapt android-framework-res" >&2; exit 1
fi
mkdir -p "$T/aar" "$T/classes" "$T/test-classes"
# 0. sources
rm -rf "$T/src"; mkdir -p "$T/src"
cp -a "$BASE/src/main/java/." "$T/src/"
[ -d "$BASE/stubs" ] && cp -a "$BASE/stubs/." "$T/src/"
{ grep -v '^\s*\(#\|$\)' "$BASE/tools/not-built.txt" || true; } | while read -r f; do rm -f "$T/src/$f"; done
# 1. AARs
unpack() {  # $1 aar file, $2 class output dir
  local n d; n=$(basename "$1" .aar); d=$T/aar/$n
  [ -f "$d/.done" ] && return 0
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/MANIFEST.MF' || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF' || true; done
  touch "$d/.done"
}
for f in "$T"/aar-files/main/*.aar; do unpack "$f" "$T/classes"; done
# kapt drops target/classes from its class path: a second copy of the main AAR classes for it
if [ ! -d "$T/aar-classes" ]; then
  mkdir -p "$T/aar-classes"
  for d in "$T"/aar/*/; do
    [ -f "$T/aar-files/main/$(basename "$d").aar" ] && [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/aar-classes" -x 'META-INF/MANIFEST.MF' || true
  done
fi
for f in "$T"/aar-files/all/*.aar; do
  [ -f "$T/aar-files/main/$(basename "$f")" ] || unpack "$f" "$T/test-classes"
done
# 2. resources
rm -rf "$T/res-public" "$T/generated-sources/r" "$T/r-txt"
mkdir -p "$T/generated-sources/r" "$T/r-txt"
if [ -f "$APP_R_JAVA" ]; then
  python3 "$BASE/tools/r2public.py" "$APP_R_JAVA" "$BASE/src/main/res" "$T/res-public/values/public.xml"
  PUB="-S $T/res-public"
else PUB=""; fi
LIBS=$(python3 "$BASE/tools/libres.py" "$T/aar" "$T/res-libs")
ASSETS=""; [ -d "$BASE/src/main/assets" ] && ASSETS="-A $BASE/src/main/assets"
first=${APP_R_PACKAGES%%:*}; rest=${APP_R_PACKAGES#*:}; [ "$rest" = "$APP_R_PACKAGES" ] && rest=""
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" $PUB -S "$BASE/src/main/res" $LIBS $ASSETS \
  -I $FW --min-sdk-version $MIN_SDK --target-sdk-version 35 \
  -F "$T/resources.ap_" -J "$T/generated-sources/r" --output-text-symbols "$T/r-txt" \
  --custom-package "$first" ${rest:+--extra-packages "$rest"}
# 3. library R classes (only their own symbols, final ids)
python3 "$BASE/tools/genr.py" "$T/r-txt/R.txt" "$T/aar" "$T/generated-sources/r"
# the app's own package keeps its hand-written R.java: never generate a competing one
APP_PKG=$(grep -o 'package="[^"]*"' "$BASE/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
rm -f "$T/generated-sources/r/${APP_PKG//.//}/R.java"
# 4. Robolectric binary resources
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "prebuild.sh: resources.ap_ $(stat -c %s "$T/resources.ap_") bytes, $(find "$T/generated-sources/r" -name R.java | wc -l) R classes"
