#!/bin/sh
# Run by Maven (generate-sources), from the project root. Maven puts no AAR on a class path, so this
# unpacks the AARs that the dependency plugin copied to target/aar, puts each one's classes.jar into
# target/classes, and runs Debian's aapt over the app's resources and those of every AAR outside
# androidx (androidx and the support library define the same attributes in other formats): it
# writes R for the app and for those libraries, and the resources apk that Robolectric reads.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
RES="-S src/main/res"
PACKAGES=""
mkdir -p $T/aar-unpacked $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
for aar in $T/aar/*.aar; do
	dir=$T/aar-unpacked/$(basename "$aar" .aar)
	unzip -qo "$aar" -d "$dir"
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
	package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
	case "$package" in androidx.*) continue ;; esac
	if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
		RES="$RES -S $dir/res"
		PACKAGES="$PACKAGES:$package"
	fi
done
# Robolectric reads assets only from the resources apk. The app ships none; the tests' own go in.
aapt package -f -m --auto-add-overlay --extra-packages "${PACKAGES#:}" -M src/main/AndroidManifest.xml \
	$RES -A src/test/assets -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.apk
# The project keeps its own com.selrorio.aot.Manifest; aapt writes one too from the manifest.
rm -f $T/generated-sources/r/com/selrorio/aot/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.selrorio.aot
EOF
