#!/usr/bin/env bash
# Android resources for the Maven build; run by exec-maven-plugin in generate-sources (see pom.xml).
#  1. unpacks the AARs listed by dependency:build-classpath (tools/UnpackAars.java): their classes
#     into target/classes (test-only AARs into target/test-classes), the rest into target/aar/
#  2. compiles src/main/res together with every AAR's res/ with Debian's aapt against Debian's
#     framework-res.apk, giving target/generated-sources/r/**/R.java (app package + each library
#     package) and target/resources.ap_ (resources.arsc, compiled XML, assets)
#  3. writes target/test-classes/com/android/tools/test_config.properties, which tells Robolectric
#     where the manifest, the resources and the assets are
# Usage: aapt.sh <project.basedir> <project.build.directory> <java executable> [res-skip-prefixes]
#   res-skip-prefixes: space-separated manifest-package prefixes of AARs whose res/ is not compiled
#   (their R classes are still generated). Used for the old support library, whose resources
#   duplicate androidx's: aapt 1 rejects an enum attr defined twice ("already defined with
#   incompatible format"), even with identical definitions.
set -euo pipefail

basedir=$1
target=$2
java=$3
res_skip=${4:-}
fw=/usr/share/android-framework-res/framework-res.apk
manifest=$basedir/src/main/AndroidManifest.xml
res=$basedir/src/main/res
assets=$basedir/src/main/assets
aars=$target/aar/main
gen=$target/generated-sources/r
apk=$target/resources.ap_
config=$target/test-classes/com/android/tools/test_config.properties

if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$fw" ]; then
  echo "aapt.sh: needs Debian's aapt and framework-res.apk: apt-get install aapt android-framework-res" >&2
  exit 1
fi

"$java" "$basedir/tools/UnpackAars.java" "$target/aar/main.txt" "$aars" "$target/classes"
"$java" "$basedir/tools/UnpackAars.java" "$target/aar/test.txt" "$target/aar/test" "$target/test-classes"

manifest_package() {
  sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1
}
app_package=$(manifest_package "$manifest")

# Skip aapt when nothing it reads changed since its last run.
if [ -f "$apk" ] && [ -f "$config" ] && [ -d "$gen" ] && [ "$0" -ot "$apk" ] && [ "$aars/.list" -ot "$apk" ] \
   && [ -z "$(find "$manifest" "$res" $( [ -d "$assets" ] && echo "$assets") -newer "$apk" -print -quit)" ]; then
  echo "aapt.sh: resources up to date"
  exit 0
fi

# The app's res/ first: with several -S the leftmost wins, the others are overlays.
res_args=(-S "$res")
packages=()
for aar in "$aars"/*/; do
  aar=${aar%/}
  package=$(manifest_package "$aar/AndroidManifest.xml")
  skip=
  for prefix in $res_skip; do
    case $package in "$prefix"*) skip=1 ;; esac
  done
  if [ -z "$skip" ] && [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
  fi
  # A library whose R.txt is empty has no resources and needs no R class.
  if [ -s "$aar/R.txt" ]; then
    packages+=("$package")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v -x -F "$app_package" | sort -u | paste -sd: -)

asset_args=()
if [ -d "$assets" ]; then asset_args=(-A "$assets"); fi

rm -rf "$gen"
mkdir -p "$gen" "$(dirname "$config")"
aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" "${asset_args[@]}" \
  -I "$fw" -J "$gen" --extra-packages "$extra" -F "$apk"

cat > "$config" <<PROPS
android_merged_manifest=$manifest
android_merged_assets=$assets
android_resource_apk=$apk
android_custom_package=$app_package
PROPS
echo "aapt.sh: $((${#res_args[@]} / 2)) res dirs; R.java for $app_package and $(tr ':' '\n' <<<"$extra" | grep -c .) library packages"
