#!/usr/bin/env bash
# Build step, run by Maven in generate-sources: unpacks each AAR and puts its classes on the class path
# (target/classes), runs Debian's aapt over the project's and the AARs' resources to write R for
# every package the code imports, and writes Robolectric's test_config.properties.
set -euo pipefail
target=$1 pkg=$2 extra=$3
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=()
for file in "$target"/aars/*.aar; do
	aar=${file%.aar}
	rm -rf "$aar" && unzip -qo "$file" -d "$aar"
	[ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
	[ -d "$aar/res" ] && res+=(-S "$aar/res")
	if [ -s "$aar/R.txt" ]; then
		extra+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)"
	fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
echo "aapt: R for $pkg:$extra"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
	"${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
	-F "$target/resources.ap_" --extra-packages "$extra"
echo "aapt: generated $(find "$target/generated-sources/r" -name R.java | wc -l) R classes"
printf 'android_resource_apk=%s\nandroid_custom_package=%s\n' "$target/resources.ap_" "$pkg" \
	> "$target/test-classes/com/android/tools/test_config.properties"
