#!/usr/bin/env bash
# Puts the AAR and apklib dependencies (copied by Maven into target/aar and target/aar-test) on the
# class path, makes R with aapt from the app's res and theirs, and tells Robolectric where the
# manifest and the packaged resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/exploded"

res_args=()
packages=()
explode() { # $1 = aar, $2 = where its classes go
	local name dir
	name=$(basename "$1" .aar)
	dir=$t/exploded/$name
	if [ ! -d "$dir" ] || [ "$1" -nt "$dir" ]; then
		rm -rf "$dir"
		mkdir -p "$dir"
		unzip -q -o "$1" -d "$dir"
		if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'; fi
		for jar in "$dir"/libs/*.jar; do
			[ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
		done
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
	if [ -s "$dir/R.txt" ]; then
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
}
for aar in "$t"/aar/*.aar; do explode "$aar" "$t/classes"; done
for aar in "$t"/aar-test/*.aar; do [ -f "$aar" ] && explode "$aar" "$t/test-classes"; done

# PullToRefresh comes as an apklib: its own source and res. The WebView and extras parts call
# FloatMath, which Android no longer has, and nothing here uses them.
apklib=$(ls "$t"/aar/*.apklib | head -n 1)
ptr=$t/pulltorefresh
if [ ! -d "$ptr" ] || [ "$apklib" -nt "$ptr" ]; then
	rm -rf "$ptr"
	mkdir -p "$ptr"
	unzip -q -o "$apklib" -d "$ptr"
	find "$ptr/src" -name 'PullToRefreshWebView*.java' -delete
	rm -rf "$ptr/src/com/handmark/pulltorefresh/library/extras"
fi
res_args+=(-S "$ptr/res")
packages+=(com.handmark.pulltorefresh.library)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$t/generated-sources/r" --extra-packages "$extra" \
	-F "$t/lujiatongpublic.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/lujiatongpublic.ap_
android_custom_package=com.dorvebex.lujiatongpublic
PROPS
