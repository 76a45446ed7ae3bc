#!/usr/bin/env bash
# Regenerates the binary test data served by the stub server (stand-in for the
# app's download hosts): APKs, ROM zips, recovery image, boot animations, PNGs,
# and appflash/lightrom_def (sizes of the light-ROM APKs).
# Needs: aapt, android-framework-res, keytool, jarsigner (JDK), zip, python3.
# Also writes the app's key store asset src/main/assets/romflash.zip (see SignRom.java).
set -euo pipefail
cd "$(dirname "$(readlink -f "$0")")"
SRC=sources
OUT=data/files
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
KEYSTORE=keys/stub-test.p12
PASS=stubtest            # throwaway test key, not a secret
TMP=$(mktemp -d)
trap 'rm -rf "$TMP"' EXIT

mkdir -p keys "$OUT"/{rom,platform-rom,easyroot,lightos,update,apps,lightrom,anim,img}

# Throwaway signing key (kept so signatures stay the same across runs)
if [ ! -f "$KEYSTORE" ]; then
  keytool -genkeypair -keystore "$KEYSTORE" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" \
    -alias stub -keyalg RSA -keysize 2048 -sigalg SHA256withRSA -validity 10000 \
    -dname "CN=Stub Test Key, O=Test, C=US"
fi

# PNGs (solid colour) and the recovery image (deterministic pseudo-random bytes)
python3 - "$OUT" <<'PY'
import struct, sys, zlib
out = sys.argv[1]
def png(path, w, h, rgb):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
png(out + '/img/icon.png', 48, 48, (30, 110, 220))
png(out + '/img/banner.png', 320, 120, (240, 140, 20))
x, data = 12345, bytearray(b'ANDROID!')
while len(data) < 4096:
    x = (x * 1103515245 + 12345) & 0x7fffffff
    data.append(x >> 16 & 0xff)
open(out + '/rom/samplephone-recovery.img', 'wb').write(bytes(data))
PY

# APKs: compiled manifest only, v1 (JAR) signed
make_apk() { # out package versionCode versionName label
  local d="$TMP/apk-$2"
  mkdir -p "$d"
  sed -e "s/@PACKAGE@/$2/" -e "s/@VERSION_CODE@/$3/" -e "s/@VERSION_NAME@/$4/" -e "s/@LABEL@/$5/g" \
    "$SRC/AndroidManifest.xml.in" > "$d/AndroidManifest.xml"
  aapt package -f -M "$d/AndroidManifest.xml" -I "$FRAMEWORK" -F "$d/unsigned.apk"
  jarsigner -keystore "$KEYSTORE" -storepass "$PASS" -sigalg SHA256withRSA -digestalg SHA-256 \
    -signedjar "$1" "$d/unsigned.apk" stub > /dev/null
  echo "apk $1 ($2 $3/$4)"
}
make_apk "$OUT/easyroot/BaiduRoot.apk" com.baidu.easyroot 1 1.0 "Easy Root"
cp "$OUT/easyroot/BaiduRoot.apk" "$OUT/easyroot/root.apk"
cp "$OUT/easyroot/BaiduRoot.apk" "$OUT/easyroot/Root.apk"
make_apk "$OUT/lightos/LightOS.apk" com.baidu.lightos 1 1.0 "Light OS"
make_apk "$OUT/update/BaiduRomFlash.apk" com.baidu.rom.flash 2 2.0 "Rom Flash"
make_apk "$OUT/apps/com.example.fontapp.apk" com.example.fontapp 1 1.0 "Sample Fonts"
make_apk "$OUT/apps/com.example.launcher.apk" com.example.launcher 1 1.0 "Sample Launcher"
make_apk "$OUT/apps/com.example.browser.apk" com.example.browser 1 1.0 "Sample Browser"
make_apk "$OUT/lightrom/com.example.lightlauncher.apk" com.example.lightlauncher 1 1.0 "Light Launcher"
make_apk "$OUT/lightrom/com.example.lightnotes.apk" com.example.lightnotes 1 1.0 "Light Notes"

# ROM zips: system/build.prop, META-INF/com/android/metadata, a filler file
make_rom() { # out version
  local d="$TMP/rom-$2"
  mkdir -p "$d/system" "$d/META-INF/com/android"
  cp "$SRC/rom-build.prop" "$d/system/build.prop"
  grep -v "^#" "$SRC/rom-metadata.in" | sed "s/@VERSION@/$2/" > "$d/META-INF/com/android/metadata"
  printf "filler line for the sample ROM\n%.0s" $(seq 128) > "$d/system/filler.txt"
  rm -f "$1"
  (cd "$d" && zip -qX -r - META-INF system) > "$1"
  echo "rom $1 ($2)"
}
make_rom "$TMP/release-unsigned.zip" SAMPLE1.0.0.1
make_rom "$OUT/rom/samplephone-stable.zip" SAMPLE1.0.0.0

# The official (platform-rom) release is signed for RecoverySystem.verifyPackage; the app's key
# store asset romflash.zip holds the certificate it is checked against.
java --add-exports java.base/sun.security.pkcs=ALL-UNNAMED --add-exports java.base/sun.security.x509=ALL-UNNAMED \
  SignRom.java "$TMP/release-unsigned.zip" "$OUT/platform-rom/samplephone-release.zip" "$KEYSTORE" "$PASS" stub
keytool -exportcert -rfc -keystore "$KEYSTORE" -storepass "$PASS" -alias stub > "$TMP/stub.x509.pem"
rm -f ../../src/main/assets/romflash.zip
(cd "$TMP" && zip -qX - stub.x509.pem) > ../../src/main/assets/romflash.zip
echo "key store ../../src/main/assets/romflash.zip"

# Boot animations: desc.txt + part0/00000.png, stored uncompressed
make_anim() { # id width height frame-png
  local d="$TMP/anim-$1"
  mkdir -p "$d/part0"
  grep -v "^#" "$SRC/anim-desc.txt" | sed -e "s/@W@/$2/" -e "s/@H@/$3/" > "$d/desc.txt"
  cp "$OUT/img/$4" "$d/part0/00000.png"
  rm -f "$OUT/anim/bootanimation$1.zip"
  (cd "$d" && zip -qX -0 -r - desc.txt part0) > "$OUT/anim/bootanimation$1.zip"
  echo "anim $OUT/anim/bootanimation$1.zip (${3}*${2})"
}
make_anim 1 320 470 icon.png
make_anim 2 320 470 banner.png
make_anim 3 1080 1920 icon.png

# lightrom_def with the real APK sizes
grep -v "^#" "$SRC/lightrom_def.json.in" > "$TMP/lightrom_def"
for apk in lightrom/com.example.lightlauncher.apk lightrom/com.example.lightnotes.apk; do
  sed -i "s|@SIZE:$apk@|$(stat -c %s "$OUT/$apk")|" "$TMP/lightrom_def"
done
cp "$TMP/lightrom_def" "$OUT/appflash/lightrom_def"
echo "done"
