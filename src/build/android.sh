#!/bin/bash
# Unpacks the AARs that the pom copied (library classes onto the class paths) and runs Debian's
# aapt: R for the app and the support libraries, and target/gaanboi.ap_ with the resources and assets.
set -e
cd target
res=()
for kind in main test; do
    dest=classes; [ $kind = test ] && dest=test-classes
    mkdir -p $dest
    for aar in aar/$kind/*.aar; do
        dir=${aar%.aar}
        mkdir -p $dir
        unzip -qo $aar -d $dir
        for jar in $dir/classes.jar $dir/libs/*.jar; do
            [ -f $jar ] && unzip -qo $jar -d $dest -x 'META-INF/*'
        done
        [ $kind = main ] && [ -d $dir/res ] && res+=(-S $dir/res)
    done
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    -F gaanboi.ap_ --extra-packages android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview:android.support.coordinatorlayout
