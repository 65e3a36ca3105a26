#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in target/aars and puts their classes on the class
# path (Robolectric's androidx test AARs into test-aar-classes, on surefire's class path); makes R
# with aapt for the app and every AAR package, the resource APK, the test_config.properties
# Robolectric reads, and the self-signed certificate of the stand-in servers.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"; mkdir -p "$T/aar" "$T/classes" "$T/test-aar-classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(); pkgs=()
for aar in $(find "$T/aars" -name '*.aar' | sort); do
  rel=${aar#$T/aars/}; d="$T/aar/${rel//\//_}"
  unzip -q -o "$aar" -d "$d"
  case "$aar" in */androidx/test/*) out="$T/test-aar-classes" ;; *) out="$T/classes" ;; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/*' 2>/dev/null; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$out" = "$T/classes" ] && pkgs+=("$p")
done
rm -f "$T/classes/com/alamkanak/weekview/WeekViewEvent.class"  # replaced by stubs/app (setAllDay)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=at.selvarex.tuwien
P
[ -f "$T/tls.p12" ] || keytool -genkeypair -alias tiss -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=tiss.tuwien.ac.at -ext SAN=dns:tiss.tuwien.ac.at,dns:iu.zid.tuwien.ac.at,dns:localhost,ip:127.0.0.1 \
  -storetype PKCS12 -keystore "$T/tls.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
