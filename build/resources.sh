#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that copy-dependencies left in target/aar, puts
# their classes on the class path (test-only AARs on the test class path), and links the app's
# resources with theirs through Debian's aapt (1) against the API 29 framework-res.apk. It leaves the
# libraries' R classes in target/generated-sources/r and the resource table that Robolectric reads
# in target/resources.ap_. The app's own R is the hand-written src/main/java/.../R.java, whose values
# res/values/public.xml pins.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar/unpacked $t/aar/ids $t/generated-sources/r
mkdir -p $t/aar/unpacked $t/aar/ids/values $t/generated-sources/r $t/classes $t/test-classes

res=() packages=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  dir=$t/aar/unpacked/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  classes=$t/classes
  [[ $aar == $t/aar/test/* ]] && classes=$t/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  [[ $aar == $t/aar/test/* ]] && continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ]; then
    # aapt1 wants <item type="id"> for ids, and no format= on attrs that the framework declares.
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[^>]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
    res+=(-S "$dir/res")
  fi
done

# Every @+id/ in any res folder is declared once, so forward @id references link and public.xml can
# pin ids that only layouts create.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res $t/aar/unpacked/*/res 2>/dev/null | sed 's#@+id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > $t/aar/ids/values/ids.xml

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res -S $t/aar/ids "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $t/generated-sources/r \
  -F $t/resources.ap_
rm -rf $t/generated-sources/r/com/garvinix/hubcompanion
