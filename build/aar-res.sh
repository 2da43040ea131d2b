#!/usr/bin/env bash
# Build step (run by pom.xml at generate-sources): Maven puts no AAR on a class path, so this unpacks
# the AARs that maven-dependency-plugin copied, extracts their classes into target/classes (main) or
# target/test-classes (test-only ones), runs Debian's aapt to make R for the app, for the second R
# package the code imports and for each AAR's package, and writes the resource apk and the
# test_config.properties through which Robolectric loads the manifest and resources.
set -euo pipefail
T="$1"
B="$(cd "$(dirname "$0")/.." && pwd)"
U="$T/aar"
rm -rf "$U" "$T/generated-sources/r"
mkdir -p "$U" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(-S "$B/src/main/res")
pkgs=(com.mjx.mjxh)
for kind in main test; do
	dest="$T/classes"
	[ "$kind" = test ] && dest="$T/test-classes"
	for a in "$T/aars/$kind"/*.aar; do
		[ -e "$a" ] || continue
		n=$(basename "$a" .aar)
		[ "$kind" = test ] && [ -e "$T/aars/main/$n.aar" ] && continue
		d="$U/$n"
		mkdir -p "$d"
		(cd "$d" && jar xf "$a")
		for j in "$d/classes.jar" "$d"/libs/*.jar; do
			[ -f "$j" ] || continue
			(cd "$dest" && jar xf "$j" && rm -rf META-INF)
		done
		if [ "$kind" = main ]; then
			[ -d "$d/res" ] && res+=(-S "$d/res")
			pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
		fi
	done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" \
	-I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
	--extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
	"$B/src/main/AndroidManifest.xml" "$T/resources.ap_" \
	> "$T/test-classes/com/android/tools/test_config.properties"
