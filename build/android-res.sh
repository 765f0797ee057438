#!/usr/bin/env bash
# Android resource step, run by maven-antrun-plugin (phase generate-sources) after
# maven-dependency-plugin copied every resolved AAR to target/aar/main/ (compile/runtime scope)
# or target/aar/test/ (test-only).   usage: android-res.sh BASEDIR MANIFEST_MERGER_CLASSPATH
#  1. unpack AARs; classes.jar (+ libs/*.jar) -> target/classes or target/test-classes, so
#     javac, kotlinc and surefire all see them
#  2. merge the app manifest with the AAR manifests (Google's manifest-merger from Maven Central)
#  3. Debian's aapt (v1): R.java for the app, for EXTRA_PKGS and for every AAR package that has
#     resources; target/aapt/resources.ap_ (resources.arsc + compiled res + assets + manifest)
#  4. view-binding classes (com.zalrilix.android.databinding.*Binding) from the app's layouts
#  5. target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$1; MERGER_CP=$2; T=$BASE/target
APP_PKG=com.zalrilix.android
EXTRA_PKGS=com.payment.paymentsdk        # more packages that import <pkg>.R, ':'-separated
MIN_SDK=21; TARGET_SDK=33   # 34 at most; 33 also keeps unflagged registerReceiver legal
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # API 29
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] ||
  { echo "android-res.sh: needs Debian packages aapt android-framework-res" >&2; exit 1; }

# 1. unpack
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p "$out"
  for aar in "$T"/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
    [ -d "$d/res" ] || continue
    # aapt2-only syntax that aapt v1 rejects, rewritten to v1 syntax:
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's/<attr format="[a-z|]+" name="android:/<attr name="android:/g' \
      -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    # forward references "@id/x" before "@+id/x" in layouts etc.
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    # qualifiers above the framework's API 29 (e.g. values-v31 uses @android:color/system_*)
    rm -rf "$d"/res/*-v3[0-9]*
  done
done

# 2. merge manifests
mkdir -p "$T/aapt"
libs=$(ls "$T"/aar/main/*/AndroidManifest.xml | paste -sd:)
java -cp "$MERGER_CP" com.android.manifmerger.Merger --main "$BASE/src/main/AndroidManifest.xml" \
  --libs "$libs" --property PACKAGE=$APP_PKG --property MIN_SDK_VERSION=$MIN_SDK \
  --property TARGET_SDK_VERSION=$TARGET_SDK --out "$T/aapt/AndroidManifest.xml"

# 3. aapt
res=(-S "$BASE/src/main/res")
pkgs=$EXTRA_PKGS
for d in "$T"/aar/main/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  # library code references <its package>.R, so generate that R too (if it has resources)
  if [ -s "$d/R.txt" ]; then
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
for d in "$T"/aar/main/*/assets; do [ -d "$d" ] && assets+=(-A "$d"); done   # e.g. phone-number metadata
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -I "$FRAMEWORK" \
  -M "$T/aapt/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  --extra-packages "$pkgs" -J "$T/generated-sources/r" -F "$T/aapt/resources.ap_"

# 4. view binding, as Android's build generates it
python3 "$BASE/build/viewbinding.py" "$BASE/src/main/res" "$APP_PKG" "$T/generated-sources/r"

# 5. tell Robolectric where they are
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/aapt/AndroidManifest.xml
android_resource_apk=$T/aapt/resources.ap_
android_custom_package=$APP_PKG
PROPS
