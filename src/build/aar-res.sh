#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) in the project directory, with
# $1 = ${project.build.directory}, after maven-dependency-plugin has copied the AARs
# to $1/aar/main (compile scope) and $1/aar/test (test scope). It
#  - unzips each AAR, and its classes.jar into $1/classes (main) or $1/test-classes (test);
#  - runs aapt over src/main/res plus each main AAR's res/: R.java for the app package and
#    for every such AAR's package into $1/generated-sources/r, all resources into $1/res.apk;
#  - writes $1/test-classes/com/android/tools/test_config.properties, which Robolectric
#    reads to load res.apk.
set -euo pipefail
out=$1
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then
  echo "aar-res.sh: needs 'apt-get install -y aapt android-framework-res unzip'" >&2
  exit 1
fi
res=(-S src/main/res)
pkgs=()
for scope in main test; do
  classes=$out/classes
  [ "$scope" = test ] && classes=$out/test-classes
  mkdir -p "$classes"
  for aar in "$out/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$classes"; fi
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      res+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
mkdir -p "$out/generated-sources/r"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" -I "$fw" \
  ${extra:+--extra-packages "$extra"} \
  -J "$out/generated-sources/r" -F "$out/res.apk"
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/res.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.daldatix.listplayer
PROPS
