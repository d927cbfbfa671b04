/*
 * Lets code load native libraries from an extra directory by changing a BaseDexClassLoader's
 * private pathList through reflection. getUsableAbi looks at the abi directory names that exist
 * and picks the first one the running process supports, in the platform's order of preference.
 * expandNativeLibraryDirectory puts a directory at the front of nativeLibraryDirectories. Where
 * that field is a List, it also rebuilds nativeLibraryPathElements; where it is a File[], it
 * replaces the array with a copy one element longer. getField and getMethod search up the class
 * hierarchy and make the member they find accessible.
 */
package com.ralrebex.game.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通过反射修改ClassLoader：选可用的abi，把插件so目录加进native库的搜索路径
 */
public class ReflectAccelerator {

    private static final String TAG = "ReflectAccelerator";

    /**
     * 从已有的abi目录名里选出本进程能加载的，按系统偏好的顺序
     *
     * @return 可用的abi，没有时为null
     */
    public static String getUsableAbi(Context context, String[] abiNames) {
        if (abiNames == null || abiNames.length == 0) {
            LogUtils.w(TAG, "getUsableAbi, no abi dirs");
            return null;
        }
        List<String> candidates = Arrays.asList(abiNames);
        // 32位进程在64位设备上也只能加载32位的库
        String[] supportedAbis = android.os.Process.is64Bit()
                ? Build.SUPPORTED_64_BIT_ABIS : Build.SUPPORTED_32_BIT_ABIS;
        for (String abi : supportedAbis) {
            if (candidates.contains(abi)) {
                LogUtils.d(TAG, "getUsableAbi, " + abi + " of " + candidates);
                return abi;
            }
        }
        LogUtils.w(TAG, "getUsableAbi, none of " + candidates + " fits " + Arrays.toString(supportedAbis));
        return null;
    }

    /**
     * 把目录加到classLoader（BaseDexClassLoader）的native库搜索路径最前面
     *
     * @throws Exception 目录不存在，或不是BaseDexClassLoader、系统字段对不上
     */
    @SuppressWarnings("unchecked")
    public static void expandNativeLibraryDirectory(ClassLoader classLoader, File libDir) throws Exception {
        if (libDir == null || !libDir.isDirectory()) {
            throw new FileNotFoundException("native library dir not found: " + libDir);
        }
        // getField walks up from the loader's runtime class, so a pathList field declared in a
        // superclass is still found.
        Object pathList = getField(classLoader, "pathList").get(classLoader);
        Field dirsField = getField(pathList, "nativeLibraryDirectories");
        Object dirs = dirsField.get(pathList);
        if (dirs instanceof List) {
            // Android 6.0及以上：目录列表之外还要重建nativeLibraryPathElements
            List<File> dirList = (List<File>) dirs;
            // Returning early makes repeated calls do nothing. File.equals compares path strings,
            // so a different spelling of the same directory is not treated as a match.
            if (dirList.contains(libDir)) {
                return;
            }
            // Index 0 puts this directory ahead of the app's own library directories in the search
            // order.
            dirList.add(0, libDir);
            // nativeLibraryPathElements is replaced as a whole, so it is rebuilt from the app
            // directories (now with libDir first) followed by the system directories.
            List<File> allDirs = new ArrayList<>(dirList);
            Object systemDirs = getField(pathList, "systemNativeLibraryDirectories").get(pathList);
            if (systemDirs instanceof List) {
                allDirs.addAll((List<File>) systemDirs);
            }
            Object elements;
            // The two makePathElements signatures differ: from O it takes only the list, before
            // that it also takes a File and a list that collects suppressed IOExceptions. Both are
            // invoked with a null target, as static methods.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Method makePathElements = getMethod(pathList, "makePathElements", List.class);
                elements = makePathElements.invoke(null, allDirs);
            } else {
                Method makePathElements = getMethod(pathList, "makePathElements", List.class, File.class, List.class);
                elements = makePathElements.invoke(null, allDirs, null, new ArrayList<IOException>());
            }
            getField(pathList, "nativeLibraryPathElements").set(pathList, elements);
        } else if (dirs instanceof File[]) {
            File[] oldDirs = (File[]) dirs;
            if (Arrays.asList(oldDirs).contains(libDir)) {
                return;
            }
            // Array.newInstance creates a File[] one element longer; libDir goes at index 0, and
            // the old entries move up by one.
            Object newDirs = Array.newInstance(File.class, oldDirs.length + 1);
            Array.set(newDirs, 0, libDir);
            System.arraycopy(oldDirs, 0, newDirs, 1, oldDirs.length);
            dirsField.set(pathList, newDirs);
        } else {
            // Any other field type throws before anything is changed.
            throw new NoSuchFieldException("unknown nativeLibraryDirectories: " + dirs);
        }
        LogUtils.d(TAG, "expandNativeLibraryDirectory, added " + libDir);
    }

    private static Field getField(Object target, String name) throws NoSuchFieldException {
        // Searches from the runtime class up to Object, and the first class that declares the name
        // wins, so a subclass field hides a superclass field of the same name.
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // 到父类里找
            }
        }
        throw new NoSuchFieldException(name + " not in " + target.getClass());
    }

    private static Method getMethod(Object target, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                // getDeclaredMethod needs the exact parameter types, which is why the callers pass
                // the signature that matches the API level.
                Method method = clazz.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // 到父类里找
            }
        }
        throw new NoSuchMethodException(name + " not in " + target.getClass());
    }
}
