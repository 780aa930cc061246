/*
 * Decides whether the device looks rooted and whether any installed package name starts with one
 * of a fixed list of prefixes. isRooted runs its checks in order and stops at the first sign of
 * root: a Superuser APK file, a digest mismatch on the built-in search path string, an su file in
 * that path, an su file in the PATH environment variable, and only then the /system mount flags
 * reported by the mount command. hasCheatApps builds a fresh instance only to read its prefix
 * list, then scans every package the PackageManager reports. Both public methods are static and
 * keep no state between calls.
 */
package com.nhn.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.nhn.http.DigestUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DeviceChecker {
    /**
     * Matched with startsWith, so each prefix also matches any longer name that begins with it;
     * only the constructor fills this list.
     */
    private ArrayList<String> cheatPackagePrefixes = new ArrayList<String>();

    public DeviceChecker() {
        this.cheatPackagePrefixes.clear();
        this.cheatPackagePrefixes.add("cn.luomao.gamek");
        this.cheatPackagePrefixes.add("cn.maocai.gamek");
        this.cheatPackagePrefixes.add("cn.mc.sq");
        this.cheatPackagePrefixes.add("com.android.ggjb");
        this.cheatPackagePrefixes.add("com.android.xxx");
        this.cheatPackagePrefixes.add("com.cih.game");
        this.cheatPackagePrefixes.add("idv.aqua.bulldog");
        this.cheatPackagePrefixes.add("mon.blue.warcat");
        this.cheatPackagePrefixes.add("org.aqua.gg");
    }

    public static boolean isRooted() {
        boolean bInsecure;
        RootCheckResult rootCheckResult;
        // Any hit sets Invalid and skips every later check; Pending means every check so far found
        // nothing.
        boolean bSuAppExist = new File("/system/app/Superuser.apk").exists();

        // The same string is both searched for su and hashed below, so any edit to it changes the
        // digest and makes every call report Invalid unless the constant changes with it.
        String path = "/sbin:/vendor/bin:/system/sbin:/system/bin:/system/xbin";

        if (bSuAppExist) {
            Log.e("DetectRootedDevice", "su app exist(file).");
            rootCheckResult = RootCheckResult.Invalid;
        } else {
            // The digest string must equal the constant exactly, case included, for the su
            // searches to run at all.
            String md5 = DigestUtil.digest(path.getBytes());
            String knownMd5 = "1E8456B1B4722298CB9DEC7583672C34";

            if (!knownMd5.equals(md5)) {
                Log.e("DetectRootedDevice", "Cheat!? ROM atouched.");
                rootCheckResult = RootCheckResult.Invalid;
            } else if (hasSuBinaryInPath(path)) {
                Log.e("DetectRootedDevice", "superuser command exist.");
                rootCheckResult = RootCheckResult.Invalid;
            } else if (hasSuBinaryInPath(System.getenv().get("PATH"))) {
                Log.e("DetectRootedDevice", "superuser command exist.");
                rootCheckResult = RootCheckResult.Invalid;
            } else {
                rootCheckResult = RootCheckResult.Pending;
            }
        }

        // Only a Pending result reaches the mount check, and there a Pending answer counts as not
        // rooted, the same as Valid.
        switch (rootCheckResult) {
            case Invalid:
                bInsecure = true;
                break;
            default:
                // Fall back to the /system mount flags when no other sign was found
                switch (getMountStatus()) {
                    case Invalid:
                        bInsecure = true;
                        break;
                    case Valid:
                        bInsecure = false;
                        break;
                    default:
                        bInsecure = false;
                        break;
                }
                break;
        }

        return bInsecure;
    }

    /**
     * Returns true as soon as one package name starts with any listed prefix; a name made of a
     * listed prefix followed by ".x" matches, while a name that contains a prefix somewhere other
     * than at its start does not.
     */
    public static boolean hasCheatApps(Context context) {
        boolean hasCheatPackage = false;
        DeviceChecker instance = new DeviceChecker();
        CheatCheckResult result = CheatCheckResult.Pending;

        // GET_UNINSTALLED_PACKAGES also reports packages that were uninstalled but kept their
        // data, so those are scanned too.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

        for (PackageInfo pkg : packages) {
            String packageName = pkg.packageName;

            boolean bBlocked = false;
            for (String prefix : instance.cheatPackagePrefixes) {
                if (packageName.startsWith(prefix)) {
                    bBlocked = true;
                    break;
                }
            }

            if (bBlocked) {
                hasCheatPackage = true;
                Log.v("FindCheatApps", "NG p: " + pkg.packageName);
                // Stops at the first match, so only that one package is logged.
                break;
            }
        }

        if (hasCheatPackage) {
            result = CheatCheckResult.Invalid;
        } else {
            result = CheatCheckResult.Valid;
        }

        // Pending cannot reach this switch, because the branch above always sets Valid or Invalid.
        switch (result) {
            case Valid:
                hasCheatPackage = false;
                break;
            case Invalid:
                hasCheatPackage = true;
                break;
            default:
                hasCheatPackage = false;
                break;
        }

        return hasCheatPackage;
    }

    /**
     * Splits on ':' and tests for a file named su in each entry, so "/sbin:/system/bin" checks
     * /sbin/su and then /system/bin/su; an empty entry tests "/su", and a null path returns false.
     */
    private static boolean hasSuBinaryInPath(String strPath) {
        String path = "su";
        if (strPath != null) {
            for (String dir : strPath.split(":")) {
                if (new File(dir + "/" + path).exists()) {
                    Log.v("DetectRootedDevice", "su was found here: " + dir);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Runs the mount command and reads its output one line at a time, splitting each line on
     * single spaces. On a line whose second field is exactly /system, the fourth field is split on
     * commas and the first "ro" flag gives Valid and the first "rw" flag gives Invalid. For
     * example, "rootfs /system ext4 ro,relatime 0 0" yields Valid. A /system line with neither
     * flag lets the scan go on. A line with fewer than four fields, the end of output or an
     * exception gives Pending.
     */
    private static RootCheckResult getMountStatus() {
        try {
            BufferedReader bufferedReader;
            Process process = Runtime.getRuntime().exec("mount");
            InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
            bufferedReader = new BufferedReader(inputStreamReader);
            try {
                while (true) {
                    String bufferedReaderValue = bufferedReader.readLine();
                    if (bufferedReaderValue == null) {
                        return RootCheckResult.Pending;
                    }
                    if (bufferedReaderValue != null) {
                        String[] mounts = bufferedReaderValue.split(" ");
                        if (mounts.length < 4) {
                            Log.v("DetectRootedDevice", "Error. mount command output is unknown format.");
                            return RootCheckResult.Pending;
                        }

                        if (mounts[1].equals("/system")) {
                            String[] flags = mounts[3].split(",");
                            for (String flag : flags) {
                                if ("ro".equals(flag)) {
                                    return RootCheckResult.Valid;
                                }

                                if ("rw".equals(flag)) {
                                    return RootCheckResult.Invalid;
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The mount process is destroyed on every exit from the read loop, whether it
                // returned a result or threw.
                process.destroy();
            }
        } catch (Exception e) {
            // Errors from starting the command or opening its output land here and count as
            // undecided rather than rooted.
            Log.e("DetectRootedDevice", "E " + e.getLocalizedMessage());
            return RootCheckResult.Pending;
        }
        return RootCheckResult.Pending;
    }
}
