#!/usr/bin/env bash
# Android build step run by Maven (exec-maven-plugin, phase generate-sources), after
# dependency:copy-dependencies has put every AAR under target/aar/<scope>/.
#  - unpacks each AAR; its classes.jar (+ libs/*.jar) goes into target/classes
#    (target/test-classes for test-scope AARs such as androidx.test:monitor); only compile-scope
#    AARs bring resources (runtime-scope ones are classes that a library needs at run time);
#  - one aapt run over src/main/res + every AAR's res/ writes R.java for the app package,
#    com.telrovik.android.buildconfig, the date picker stand-in and each AAR's manifest package,
#    and the compiled resources target/app.ap_ that Robolectric loads
#    (see src/test/resources/com/android/tools).
set -euo pipefail
export LC_ALL=C   # stable glob order = stable overlay priority among AARs
cd "$(dirname "$0")"
T=target
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-prep: needs Debian's aapt and android-framework-res (apt-get install -y aapt android-framework-res)" >&2
  exit 1
fi
# Up to date? (target/classes still holds the AAR classes and nothing in pom.xml, this script,
# the manifest or res/ is newer than app.ap_)
if [ -f "$T/app.ap_" ] && [ -d "$T/classes/android/support" ] && [ -z "$(find pom.xml "$(basename "$0")" src/main/AndroidManifest.xml src/main/res -newer "$T/app.ap_" | head -n1)" ]; then
  exit 0
fi

res_args=()
pkgs=(com.telrovik.android.buildconfig com.jzxiang.pickerview)
for aar in "$T"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  dir="$T/aar-unpacked/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  classes="$T/classes"
  if [ "$scope" = test ]; then classes="$T/test-classes"; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
  done
  if [ "$scope" = compile ]; then
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
