#!/usr/bin/env bash
# Stand-in for the phone's file system: prepares this Linux machine (run as
# root; idempotent) so the app finds a rooted sample phone:
#   /system/build.prop, /system/xbin/su, /data/data/com.baidu.rom.flash, /cache/recovery
# The su that actually runs is stubs/device/su, found first on the JVM's PATH.
set -euo pipefail
here="$(dirname "$(readlink -f "$0")")"
mkdir -p /system/xbin /data/data/com.baidu.rom.flash /cache/recovery
install -m 644 "$here/build.prop" /system/build.prop
install -m 755 "$here/su" /system/xbin/su
echo "device set up: /system/build.prop /system/xbin/su /data/data/com.baidu.rom.flash /cache/recovery"
