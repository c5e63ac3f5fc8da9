#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aar (classes into target/classes) and
# compiles the app's resources with Debian's aapt into target/app.apk, with the R classes of the
# libraries. The app's own R stays the hand-written src/main/java/com/lanlevio/news/R.java.
set -e
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-res $t/generated-sources/r
mkdir -p $t/classes $t/aar-res $t/generated-sources/r $t/test-classes/com/android/tools
res=() pkgs=()
for aar in $t/aar/*.aar; do
	d=$t/aar-res/$(basename "$aar" .aar)
	unzip -q -o "$aar" -d "$d"
	for jar in "$d"/classes.jar "$d"/libs/*.jar; do
		[ -f "$jar" ] && unzip -q -o "$jar" -d $t/classes -x 'META-INF/*'
	done
	pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
	if [ -d "$d/res" ]; then
		rm -rf "$d"/res/*-v3?
		find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
			-e 's/<attr name="android:lStar"/<attr format="float" name="android_lStar"/' {} +
		res+=(-S "$d/res")
	fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/app.apk
rm $t/generated-sources/r/com/lanlevio/news/R.java
echo "android_resource_apk=$PWD/$t/app.apk" > $t/test-classes/com/android/tools/test_config.properties
