#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied (their
# classes into the class path, their res beside them) and makes R and the resource apk with aapt.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
RES=
PACKAGES=
mkdir -p $T/aar-unpacked $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
for AAR in $T/aar/*.aar $T/test-aar/*.aar; do
	NAME=$(basename "$AAR" .aar)
	CLASSES=$T/classes
	case $AAR in $T/test-aar/*) [ -f $T/aar/$NAME.aar ] && continue; CLASSES=$T/test-classes;; esac
	DIR=$T/aar-unpacked/$NAME
	rm -rf "$DIR"
	unzip -qo "$AAR" -d "$DIR"
	for JAR in "$DIR"/classes.jar "$DIR"/libs/*.jar; do
		[ -f "$JAR" ] && unzip -qo "$JAR" -d $CLASSES
	done
	if [ $CLASSES = $T/classes ] && [ -d "$DIR/res" ]; then
		# aapt 1 takes no <id name="x"/> in values
		find "$DIR/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
		RES="$RES -S $DIR/res"
		PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$DIR/AndroidManifest.xml" | head -1)"
	fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
	--extra-packages "${PACKAGES#:}" -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zenvoza.apkextractor
END
