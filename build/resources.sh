#!/usr/bin/env bash
# Unpacks the support library's AARs (copied to target/aar by maven-dependency-plugin) and runs Debian's aapt2.
# - each AAR goes to target/aar/<file>/; its classes.jar and libs/*.jar are unpacked into target/classes,
#   which is on every class path of the build;
# - aapt2 writes com.sg.valdatra.R, the same ids under com.sg.quaririo and com.lormetec.controllib and each AAR's
#   own R (they read theirs at run time) to target/generated-sources/r, and the compiled resources to
#   target/resources.ap_;
# - Robolectric finds the manifest and those resources through com/android/tools/test_config.properties.
# Usage: build/resources.sh <basedir>
set -euo pipefail
base=$1
target=$base/target
aars=$target/aar
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$gen" "$target/robolectric/com/android/tools"

flats=()
packages=(com.sg.quaririo com.lormetec.controllib)
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    [ -d "$dir/res" ] && aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
  fi
  [ -f "$dir/res.zip" ] && flats+=(-R "$dir/res.zip")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  case " ${packages[*]} " in *" $pkg "*) ;; *) packages+=("$pkg") ;; esac
done

# aapt2, not aapt: the ids that res/values/public.xml pins put anim before attr, which aapt refuses.
rm -f "$target/res.zip"
aapt2 compile --dir "$base/src/main/res" -o "$target/res.zip"
aapt2 link --auto-add-overlay --no-version-vectors \
  --manifest "$base/src/main/AndroidManifest.xml" "${flats[@]}" -R "$target/res.zip" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk \
  --java "$gen" -o "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$target/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.sg.valdatra
PROPS
