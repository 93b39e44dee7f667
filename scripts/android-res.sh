#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class path, and compiles src/main/res with every AAR's res through
# Debian's aapt into R.java files and target/resources.ap_ (the apk Robolectric reads).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/res-staged" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r"

resdirs=() ; packages=()
for aar in "$T"/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$T/aars/main/$name.aar" ]; then dest="$T/classes"; else dest="$T/test-aar-classes"; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$dest"
    done
    if [ "$dest" = "$T/classes" ] && [ -d "$dir/res" ]; then
        resdirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# Debian's aapt knows no navigation type: the graphs go in as xml, and R gets a navigation class.
cp -r src/main/res "$T/res-staged"
if [ -d "$T/res-staged/navigation" ]; then
    mkdir -p "$T/res-staged/xml"
    for f in "$T"/res-staged/navigation/*.xml; do
        sed -e 's#@navigation/#@xml/#g' -e 's#"@id/#"@+id/#g' "$f" > "$T/res-staged/xml/$(basename "$f")"
    done
    rm -r "$T/res-staged/navigation"
fi
find "$T/res-staged/layout" -name '*.xml' -exec sed -i 's#@navigation/#@xml/#g' {} +

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S "$T/res-staged" "${resdirs[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

R="$T/generated-sources/r/com/galbedex/smscloudbackup/R.java"
nav=$(awk '/public static final class xml \{/{copy=1} copy{print} copy && /^    \}/{exit}' "$R" | sed 's/class xml/class navigation/')
head -n -1 "$R" > "$R.tmp"
{ cat "$R.tmp"; echo "$nav"; echo "}"; } > "$R"
rm "$R.tmp"
