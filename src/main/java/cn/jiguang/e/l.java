package cn.jiguang.e;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.c.d;

import java.util.ArrayList;
import java.util.List;

public final class l {
  static final String[] STRINGS;

  static {
    String[] strings = new String[16];
    for (int i = 0; i < strings.length; i++) {
      strings[i] = decode("");
    }
    STRINGS = strings;
  }

  // XORs each char with a repeating five-value key; the first char is always touched.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0:
          key = 46;
          break;
        case 1:
          key = 87;
          break;
        case 2:
          key = 2;
          break;
        case 3:
          key = 32;
          break;
        default:
          key = 60;
          break;
      }
      chars[i] = (char) (key ^ chars[i]);
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }

  // Collects exported, enabled services of other packages that handle the JCoreInterface action and pass the package check.
  static List access$5700(Context context) {
    d.c(STRINGS[2], STRINGS[13]);
    List list;
    if (context == null) {
      d.g(STRINGS[2], STRINGS[11]);
      list = null;
    } else {
      list = new ArrayList<>();
      PackageManager packageManager = context.getPackageManager();
      Intent intent = new Intent();
      intent.setAction(JCoreInterface.a_4);
      List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(intent, 0);
      if (resolveInfos != null && resolveInfos.size() != 0) {
        for (int i = 0; i < resolveInfos.size(); i++) {
          ServiceInfo serviceInfo = resolveInfos.get(i).serviceInfo;
          String name = serviceInfo.name;
          String packageName = serviceInfo.packageName;
          if (name != null && packageName != null && !TextUtils.isEmpty(name)
              && !TextUtils.isEmpty(packageName) && serviceInfo.exported && serviceInfo.enabled
              && !cn.jiguang.b.a_2.c_3.equals(packageName) && isValidPackage(packageManager, packageName)) {
            d.c(STRINGS[2], STRINGS[12] + packageName + "" + name + "");
            list.add(new ComponentName(packageName, name));
          }
        }
      } else {
        list = null;
      }
    }
    return list;
  }

  public static void a(Context context, long value) {
    try {
      d.c(STRINGS[2], STRINGS[14]);
      new Thread(new m(value, context)).start();
      return;
    } catch (OutOfMemoryError e) {
      d.g(STRINGS[2], STRINGS[15]);
    }
  }

  // A package qualifies when it holds its own permission, declares a 24-char meta-data value and has the expected service.
  private static boolean isValidPackage(PackageManager packageManager, String packageName) {
    boolean result = true;
    if ((packageManager == null) || (TextUtils.isEmpty(packageName))) {
      d.c(STRINGS[2], STRINGS[10]);
      return false;
    }
    try {
      int checkPermission = packageManager.checkPermission(packageName + STRINGS[6], packageName);
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 128);
      if ((applicationInfo == null) || (applicationInfo.metaData == null)) {
        result = false;
      } else {
        String metaValue = applicationInfo.metaData.getString(STRINGS[8]);
        Intent intent = new Intent();
        intent.setClassName(packageName, STRINGS[4]);
        List<ResolveInfo> services = packageManager.queryIntentServices(intent, 0);
        d.e(STRINGS[2],
            STRINGS[7] + checkPermission + STRINGS[9] + metaValue + STRINGS[3]
                + (services == null ? (Object) STRINGS[5] : (Object) Integer.valueOf(services.size())));
        if ((checkPermission != 0) || (services == null) || (services.size() == 0) || (TextUtils.isEmpty(metaValue)) || (metaValue.length() != 24)) {
          result = false;
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      d.g(STRINGS[2], STRINGS[0] + packageName);
      result = false;
    } catch (Exception e) {
      d.g(STRINGS[2], STRINGS[1] + e);
      result = false;
    }
    return result;
  }
}
