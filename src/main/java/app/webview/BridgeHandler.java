/*
 * Holds one of several unrelated roles in a single class: the kind field records which constructor
 * ran, and value holds that role's state, which each method casts to the one type it needs. As a
 * WebView message listener it reads a posted message, and for main-frame messages from accepted
 * origins parses a JSON action and calls the matching native bridge method. As a notification
 * reader it looks up keys in a Bundle, falling back from the short key prefix to the long one, and
 * parses ints, longs, booleans, JSON arrays and localized strings, logging and returning null on
 * bad input. Other roles wrap a WebView provider factory, read camera characteristics, look up
 * list entries by class and write a request into a Parcel. A method called on an instance built
 * for another role fails with ClassCastException.
 */
package app.webview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.DynamicRangeProfiles;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.camera.camera2.internal.compat.quirk.AeFpsRangeLegacyQuirk;
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk;

import app.camera.callbacks.p_2;

import app.util.fh;
import app.util.ic;
import app.util.jc;
import app.util.kb;
import app.util.wc;
import app.util.yh;

import e.d0_2;
import e.j2_2;

import in.ixtenix.erp.MainActivity;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.MissingFormatArgumentException;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import k.a1_2;
import k.m1;

import l.n_2;
import l.o_2;

import m2.x_2;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import r.i0_2;
import r.r_2;

import app.webview.f_2;
import app.webview.k_2;
import app.webview.m_2;

import t.b1_2;
import t.g1_2;
import t.i1_2;
import t.j0_2;

import app.erp.sync.WebAppBridge;
import app.erp.sync.PushManager;

public class BridgeHandler implements WebMessageListenerBoundaryInterface, y1.b, e.l_2, m1, t.m1, w.c_2, m2.i_2, m_2, fh, u4.a_2, w.a_2 {
  // Selects which of the behaviours merged into this class an instance implements.
  public final int kind;
  /**
   * Role state whose runtime type depends on the constructor: a Bundle copy for kind 5, an
   * ArrayList for kind 22, an AtomicInteger for kind 9, and so on.
   */
  public Object value;

  /**
   * Stores both arguments as given; nothing checks that value suits the methods the caller will
   * use.
   */
  public BridgeHandler(int kind, Object value) {
    this.kind = kind;
    this.value = value;
  }

  /**
   * Keeps its own copy of the bundle's mappings, so keys the caller adds or removes afterwards do
   * not change what the getters see.
   */
  public BridgeHandler(Bundle bundle) {
    this.kind = 5;
    if (bundle == null) {
      throw new NullPointerException("data");
    }
    this.value = new Bundle(bundle);
  }

  /**
   * Returns a kind 11 instance only on API 33 or higher and only when the camera reports dynamic
   * range profiles; in every other case it returns the shared m.e_2.a instance.
   */
  public static BridgeHandler fromCharacteristics(l.k_2 characteristics) {
    int sdkLevel = Build.VERSION.SDK_INT;
    BridgeHandler result = null;
    if (sdkLevel >= 33) {
      DynamicRangeProfiles profiles = (DynamicRangeProfiles) characteristics.a(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES);
      if (profiles != null) {
        kb.e("DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher.", sdkLevel >= 33);
        result = new BridgeHandler(11, new m.d_2(profiles));
      }
    }
    if (result == null) {
      return m.e_2.a;
    }
    return result;
  }

  private final void ignoreFailure(Throwable error) {}

  /**
   * Matches subclasses as well, because isAssignableFrom is true for any entry whose class extends
   * or implements cls; findByClass, by contrast, needs the exact class.
   */
  public boolean containsInstanceOf(Class cls) {
    Iterator it = ((ArrayList) this.value).iterator();
    while (it.hasNext()) {
      if (cls.isAssignableFrom(((i1_2) it.next()).getClass())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Joins simple class names with " | ": entries of classes A and B give "A | B", and an empty
   * list gives "".
   */
  public static String describeEntries(BridgeHandler cameraConfigs) {
    ArrayList names = new ArrayList();
    Iterator it = ((ArrayList) cameraConfigs.value).iterator();
    while (it.hasNext()) {
      names.add(((i1_2) it.next()).getClass().getSimpleName());
    }
    return String.join(" | ", names);
  }

  @Override
  public b3.f_2 a() {
    a1_2 options = new a1_2();
    // Chooses TYPE_THICK when v4.a_2.c() returns true and TYPE_THIN otherwise, then wraps the jc
    // held in value for the options.
    ic type = v4.a_2.c() ? ic.TYPE_THICK : ic.TYPE_THIN;
    jc config = (jc) this.value;
    options.c = type;
    o4.c_2 holder = new o4.c_2(1);
    holder.I = config;
    options.e_3 = new wc(holder);
    return new b3.f_2(options, 0);
  }

  @Override
  public l3.a_2 apply(Object input) {
    return w.h_2.c(((h.a_2) this.value).apply_2(input));
  }

  @Override
  public void e(Object result) {
    // Kind 18 ignores a successful result; every other kind runs value as a b0.k_2. For kind 18
    // the failure path in u() closes the resource instead.
    switch (this.kind) {
        case 18:
            return;
        default:
            ((b0.k_2) this.value).run();
            return;
    }
}

@Override
public String[] getSupportedFeatures() {
    // A fixed list that does not depend on the wrapped factory; p() asks the factory instead.
    return new String[]{"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
}

@Override
public String[] p() {
    return ((WebViewProviderFactoryBoundaryInterface) this.value).getSupportedFeatures();
}

@Override
public void accept(Object clientObject, Object taskObject) {
    r2.h_2 client = (r2.h_2) clientObject;
    j3.i_2 taskSource = (j3.i_2) taskObject;
    r2.f_2 callback = new r2.f_2(taskSource, 1);
    r2.e_2 service = (r2.e_2) client.q();
    r2.a_2 request = (r2.a_2) this.value;
    // A Parcel is read back in the order it was written, so the interface token, callback binder,
    // request and trailing null binder must stay in this order for the receiving side.
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(service.c);
    // Reading the static field makes sure its class is initialised.
    int ignored = y2.a_2.a;
    data.writeStrongBinder(callback);
    y2.a_2.c(data, request);
    data.writeStrongBinder(null);
    service.a(data, 2);
}

@Override
public void onPostMessage(WebView webView, InvocationHandler messageHandler, Uri uri, boolean isMainFrame, InvocationHandler replyProxyHandler) {
            x_2 message;
            WebMessageBoundaryInterface webMessage = (WebMessageBoundaryInterface) l5.b.a(WebMessageBoundaryInterface.class, messageHandler);
            InvocationHandler[] messagePorts = webMessage.getPorts();
            o4.c_2[] ports = new o4.c_2[messagePorts.length];
            // Wraps each raw port handler in its own holder, so ports[i] corresponds to
            // messagePorts[i].
            for (int i = 0; i < messagePorts.length; i++) {
                InvocationHandler portHandler = messagePorts[i];
                o4.c_2 port = new o4.c_2(21);
                port.I = (WebMessagePortBoundaryInterface) l5.b.a(WebMessagePortBoundaryInterface.class, portHandler);
                ports[i] = port;
            }
            // With payload support, type 0 gives a string message and type 1 a byte-array message,
            // while any other type leaves message null so the post is dropped; without payload
            // support the legacy string data is used.
            if (k_2.a.b()) {
                WebMessagePayloadBoundaryInterface payload = (WebMessagePayloadBoundaryInterface) l5.b.a(WebMessagePayloadBoundaryInterface.class, webMessage.getMessagePayload());
                int type = payload.getType();
                if (type == 0) {
                    String asString = payload.getAsString();
                    message = new x_2(asString);
                } else if (type == 1) {
                    byte[] asArrayBuffer = payload.getAsArrayBuffer();
                    message = new x_2(asArrayBuffer);
                } else {
                    message = null;
                }
            } else {
                String data = webMessage.getData();
                message = new x_2(data);
            }
            if (message != null) {
                JsReplyProxyBoundaryInterface replyProxy = (JsReplyProxyBoundaryInterface) l5.b.a(JsReplyProxyBoundaryInterface.class, replyProxyHandler);
                f_2 peer = (f_2) replyProxy.getOrCreatePeer(new y3.b(2, replyProxy));
                MainActivity mainActivity = (MainActivity) ((p_2) this.value).I;
                // Reading the static field makes sure its class is initialised.
                int ignored = MainActivity.defaultFlag;
                // Native actions are only run for main-frame messages from accepted origins.
                if (isMainFrame && PushManager.isErpUrl(uri.toString())) {
                    try {
                        // Expects an object such as {"action":"shareProduct","args":["42"]}:
                        // firstArg is "42", and secondArg is "" because index 1 is missing.
                        // Without args both are "".
                        String json = message.a();
                        JSONObject request = new JSONObject(json);
                        JSONArray args = request.optJSONArray("args");
                        String firstArg = args == null ? "" : args.optString(0, "");
                        String secondArg = args == null ? "" : args.optString(1, "");
                        WebAppBridge webAppBridge = new WebAppBridge(mainActivity);
                        // A missing action reads as "" and, like any unrecognised name, falls to
                        // default and does nothing.
                        switch (request.optString("action")) {
                            case "openAppSettings":
                                webAppBridge.openAppSettings();
                                return;
                            case "openNotificationSettings":
                                webAppBridge.openNotificationSettings();
                                return;
                            case "setCustomerNotificationPreferences":
                                return;
                            case "setCustomerOrderStatus":
                                return;
                            case "setSignedInUser":
                                PushManager.updateSignedInUser(mainActivity, firstArg);
                                return;
                            case "setBiometricLogin":
                                webAppBridge.setBiometricLogin(firstArg);
                                return;
                            case "biometricLoginStatus":
                                webAppBridge.biometricLoginStatus();
                                return;
                            case "prepareWhatsAppOtp":
                                return;
                            case "cancelWhatsAppOtp":
                                return;
                            case "prepareSmsOtp":
                                return;
                            case "cancelSmsOtp":
                                return;
                            case "scanBarcode":
                                webAppBridge.scanBarcode();
                                return;
                            case "startVoiceSearch":
                                webAppBridge.startVoiceSearch();
                                return;
                            case "shareProduct":
                                webAppBridge.shareProduct(firstArg);
                                return;
                            case "genericLanguageStatus":
                                webAppBridge.genericLanguageStatus();
                                return;
                            case "pickProductImage":
                                webAppBridge.pickProductImage(firstArg, secondArg);
                                return;
                            case "printPdf":
                                webAppBridge.printPdf(firstArg, secondArg);
                                return;
                            case "savePdf":
                                webAppBridge.savePdf(firstArg, secondArg);
                                return;
                            case "sharePdf":
                                webAppBridge.sharePdf(firstArg, secondArg);
                                return;
                            case "setGenericLanguage":
                                webAppBridge.setGenericLanguage(firstArg);
                                return;
                            case "captureDeliveryLocation":
                                webAppBridge.captureDeliveryLocation(firstArg);
                                return;
                            case "startDeliveryTracking":
                                webAppBridge.startDeliveryTracking(firstArg);
                                return;
                            case "stopDeliveryTracking":
                                webAppBridge.stopDeliveryTracking();
                                return;
                            case "startCashfreePayment":
                                return;
                            case "startRazorpayPayment":
                                return;
                            default:
                                return;
                        }
                    } catch (Exception e) {
                        mainActivity.showMessage("Native action could not be completed");
                    }
                }
            }
        }

@Override
public WebViewProviderBoundaryInterface createWebView(WebView webView) {
    // Wraps the provider the factory creates in the typed boundary interface before returning it.
    return (WebViewProviderBoundaryInterface) l5.b.a(WebViewProviderBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.value).createWebView(webView));
}

@Override
public float C() {
    return 1.0f;
}

@Override
public void D(j.a_2 state) {}

@Override
public void E() {}

@Override
public StaticsBoundaryInterface getStatics() {
    return (StaticsBoundaryInterface) l5.b.a(StaticsBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.value).getStatics());
}

/**
 * These accessors return fields of the yh held in value without copying them.
 */
@Override
public Point[] A() {
    return ((yh) this.value).e;
}

@Override
public String y() {
    return ((yh) this.value).c;
}

@Override
public void g(TotalCaptureResult totalCaptureResult) {}

@Override
public int z() {
    return ((yh) this.value).f;
}

@Override
public int getFormat() {
    return ((yh) this.value).a;
}

/**
 * Needs the exact string "1" under either the short or the long prefix; "true" gives false here,
 * although getBoolean would accept it.
 */
public static boolean isNotificationFlagSet(Bundle bundle) {
    if (!"1".equals(bundle.getString("gcm.n.e"))) {
        if (!"1".equals(bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")))) {
            return false;
        }
    }
    return true;
}

/**
 * Removes the six-character "gcm.n." prefix for log messages, so "gcm.n.title" becomes "title";
 * other keys are returned unchanged.
 */
public static String stripGcmPrefix(String key) {
    if (!key.startsWith("gcm.n.")) {
        return key;
    }
    return key.substring(6);
}

/**
 * Tries the long prefix only when the exact key is absent and starts with "gcm.n.". A bundle
 * holding only "gcm.notification.body" answers getString("gcm.n.body"); if neither key exists, the
 * result is null.
 */
public String getString(String key) {
    Bundle bundle = (Bundle) this.value;
    if (!bundle.containsKey(key) && key.startsWith("gcm.n.")) {
        String alternateKey = !key.startsWith("gcm.n.") ? key : key.replace("gcm.n.", "gcm.notification.");
        if (bundle.containsKey(alternateKey)) {
            key = alternateKey;
        }
    }
    return bundle.getString(key);
}

/**
 * Absent or empty values give null without logging; text that is not numeric or lies outside int
 * range is logged and also gives null.
 */
public Integer getInteger(String key) {
    String raw = getString(key);
    if (TextUtils.isEmpty(raw)) {
        return null;
    }
    try {
        return Integer.valueOf(Integer.parseInt(raw));
    } catch (NumberFormatException e) {
        Log.w("NotificationParams", "Couldn't parse value of " + stripGcmPrefix(key) + "(" + raw + ") into an int");
        return null;
    }
}

public BridgeHandler(r2.g_2 client, r2.a_2 payload) {
    this.kind = 20;
    this.value = payload;
}

public BridgeHandler(v.i_2 owner) {
    this.kind = 9;
    this.value = new AtomicInteger(0);
}

/**
 * Copies the list, so later changes to the caller's list do not affect lookups.
 */
public BridgeHandler(List entries) {
    this.kind = 22;
    this.value = new ArrayList<>(entries);
}

/**
 * Takes field a of the AeFpsRangeLegacyQuirk only when the list holds an entry of exactly that
 * class; otherwise value is null.
 */
public BridgeHandler(BridgeHandler quirks) {
    this.kind = 12;
    AeFpsRangeLegacyQuirk quirk = (AeFpsRangeLegacyQuirk) quirks.findByClass(AeFpsRangeLegacyQuirk.class);
    if (quirk == null) {
        this.value = null;
    } else {
        this.value = quirk.a;
    }
}

public BridgeHandler(j2_2 owner) {
    this.kind = 26;
    this.value = new CopyOnWriteArrayList<>();
    new HashMap<>();
}

public BridgeHandler(d0_2 delegate) {
    this.kind = 6;
    this.value = new i1.g_2(delegate);
}

/**
 * Accepts "1" or any casing of "true"; an absent key gives false, because parseBoolean(null) is
 * false.
 */
public boolean getBoolean(String key) {
    String raw = getString(key);
    return "1".equals(raw) || Boolean.parseBoolean(raw);
}

/**
 * Requires at least two timings: [100, 200, 300] gives {100, 200, 300}, while [100] or [] is
 * logged and gives null. An element that is not numeric becomes 0 through optLong.
 */
public long[] getVibratePattern() {
    JSONArray jsonArray = getJsonArray("gcm.n.vibrate_timings");
    if (jsonArray == null) {
        return null;
    }
    try {
        if (jsonArray.length() > 1) {
            int length = jsonArray.length();
            long[] timings = new long[length];
            for (int i = 0; i < length; i++) {
                timings[i] = jsonArray.optLong(i);
            }
            return timings;
        }
        throw new JSONException("vibrateTimings have invalid length");
    } catch (JSONException | NumberFormatException e) {
        Log.w("NotificationParams", "User defined vibrateTimings is invalid: " + jsonArray + ". Skipping setting vibrateTimings.");
        return null;
    }
}

/**
 * Absent or empty values give null silently; malformed JSON is logged and also gives null.
 */
public JSONArray getJsonArray(String key) {
    String raw = getString(key);
    if (TextUtils.isEmpty(raw)) {
        return null;
    }
    try {
        return new JSONArray(raw);
    } catch (JSONException e) {
        Log.w("NotificationParams", "Malformed JSON for key " + stripGcmPrefix(key) + ": " + raw + ", falling back to default");
        return null;
    }
}

public Object[] getLocArgs(String key) {
    // Reads the sibling key, so "gcm.n.title" looks up "gcm.n.title_loc_args"; each element is
    // turned into a string.
    JSONArray jsonArray = getJsonArray(key.concat("_loc_args"));
    if (jsonArray == null) {
        return null;
    }
    int length = jsonArray.length();
    String[] args = new String[length];
    for (int i = 0; i < length; i++) {
        args[i] = jsonArray.optString(i);
    }
    return args;
}

public String getLocKey(String key) {
    return getString(key.concat("_loc_key"));
}

/**
 * A literal value wins. Otherwise the "_loc_key" value is resolved as a string resource in
 * packageName; an unknown name, where getIdentifier returns 0, gives null. The resource is
 * formatted with the "_loc_args" values when present, and gives null if there are too few of them.
 */
public String getLocalizedString(Resources resources, String packageName, String key) {
    String text = getString(key);
    if (!TextUtils.isEmpty(text)) {
        return text;
    }
    String locKey = getLocKey(key);
    if (TextUtils.isEmpty(locKey)) {
        return null;
    }
    int identifier = resources.getIdentifier(locKey, "string", packageName);
    if (identifier == 0) {
        Log.w("NotificationParams", stripGcmPrefix(key.concat("_loc_key")) + " resource not found: " + key + " Default value will be used.");
        return null;
    }
    Object[] locArgs = getLocArgs(key);
    if (locArgs == null) {
        return resources.getString(identifier);
    }
    try {
        return resources.getString(identifier, locArgs);
    } catch (MissingFormatArgumentException e) {
        Log.w("NotificationParams", "Missing format argument for " + stripGcmPrefix(key) + ": " + Arrays.toString(locArgs) + " Default value will be used.", e);
        return null;
    }
}

public BridgeHandler(CameraDevice cameraDevice, Handler handler) {
    this.kind = 10;
    Object cameraDeviceCompat;
    // On API 28 and up a null device throws at once through requireNonNull; older levels wrap the
    // handler for callbacks.
    if (Build.VERSION.SDK_INT >= 28) {
        cameraDeviceCompat = new n_2(Objects.requireNonNull(cameraDevice), null);
    } else {
        cameraDeviceCompat = new l.m_2(cameraDevice, new o_2(handler));
    }
    this.value = cameraDeviceCompat;
}

public BridgeHandler(int kind) {
    this.kind = kind;
    // Only kinds 13 and 17 set value; any other kind leaves it null.
    switch (kind) {
        case 13:
            // May be null when the quirk list holds no entry of exactly this class.
            this.value = (ExtraSupportedSurfaceCombinationsQuirk) n.a_2.a.findByClass(ExtraSupportedSurfaceCombinationsQuirk.class);
            return;
        case 17: {
            g1_2 config = b1_2.e();
            this.value = config;
            t.c_2 targetClassOption = x.j_2.F;
            Class targetClass = null;
            try {
                targetClass = (Class) config.i(targetClassOption);
            } catch (IllegalArgumentException e) {
                // an absent option is treated as unset
            }
            // An unset target class is replaced with r_2, and r_2 is kept; any other class is
            // rejected by the throw below.
            if (targetClass == null || targetClass.equals(r_2.class)) {
                ((b1_2) this.value).p(x.j_2.F, r_2.class);
                t.c_2 targetNameOption = x.j_2.E;
                Object targetName = null;
                try {
                    targetName = ((b1_2) this.value).i(targetNameOption);
                } catch (IllegalArgumentException e) {
                    // an absent option is treated as unset
                }
                if (targetName == null) {
                    ((b1_2) this.value).p(x.j_2.E, r_2.class.getCanonicalName() + "-" + UUID.randomUUID());
                    return;
                }
                return;
            }
            throw new IllegalArgumentException("Invalid target class configuration for " + this + ": " + targetClass);
        }
        default:
            return;
    }
}

/**
 * Keeps only "from" and keys starting with "google.c.a.": {from, google.c.a.e, gcm.n.title}
 * becomes {from, google.c.a.e}. It loops over the original's keys while removing from the copy, so
 * the set being iterated is never modified.
 */
public Bundle filterFcmKeys() {
    Bundle bundle = new Bundle((Bundle) this.value);
    for (String key : ((Bundle) this.value).keySet()) {
        if (!key.startsWith("google.c.a.")) {
            if (!key.equals("from")) {
                bundle.remove(key);
            }
        }
    }
    return bundle;
}

/**
 * Needs exactly three entries, a colour string and two ints: ["#FF0000", 100, 200] gives {-65536,
 * 100, 200}. An unknown colour name, or a parsed colour equal to -16777216, is logged through the
 * IllegalArgumentException branch and gives null.
 */
public int[] getLightSettings() {
    JSONArray jsonArray = getJsonArray("gcm.n.light_settings");
    if (jsonArray == null) {
        return null;
    }
    int[] settings = new int[3];
    try {
        if (jsonArray.length() != 3) {
            throw new JSONException("lightSettings don't have all three fields");
        }
        int parseColor = Color.parseColor(jsonArray.optString(0));
        if (parseColor != -16777216) {
            settings[0] = parseColor;
            settings[1] = jsonArray.optInt(1);
            settings[2] = jsonArray.optInt(2);
            return settings;
        }
        throw new IllegalArgumentException("Transparent color is invalid");
    } catch (JSONException e) {
        Log.w("NotificationParams", "LightSettings is invalid: " + jsonArray + ". Skipping setting LightSettings");
        return null;
    } catch (IllegalArgumentException e) {
        Log.w("NotificationParams", "LightSettings is invalid: " + jsonArray + ". " + e.getMessage() + ". Skipping setting LightSettings");
        return null;
    }
}

/**
 * Same handling as getInteger, but the value is parsed as a long, so epoch-millisecond values fit.
 */
public Long getEventTime() {
    String raw = getString("gcm.n.event_time");
    if (TextUtils.isEmpty(raw)) {
        return null;
    }
    try {
        return Long.valueOf(Long.parseLong(raw));
    } catch (NumberFormatException e) {
        Log.w("NotificationParams", "Couldn't parse value of " + stripGcmPrefix("gcm.n.event_time") + "(" + raw + ") into a long");
        return null;
    }
}

@Override
public j0_2 r() {
        return (j0_2) this.value;
    }

@Override
public void u(Throwable error) {
        // Only kind 18 reacts to a failure, by closing the i0_2 it holds.
        switch (this.kind) {
            default:
                return;
            case 18:
                ((i0_2) this.value).close();
                return;
        }
    }

@Override
public Rect s() {
    Rect rect = (Rect) ((l.k_2) this.value).a(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
    // getClass() throws NullPointerException right here when the characteristic is missing, rather
    // than returning null to the caller.
    rect.getClass();
    return rect;
}

@Override
public float v() {
    Float maxZoom = (Float) ((l.k_2) this.value).a(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
    // A missing value, or one below 1, becomes 1.0: 0.5 gives 1.0, and 4.0 stays 4.0.
    return maxZoom == null ? 1.0f : maxZoom.floatValue() < 1.0f ? 1.0f : maxZoom.floatValue();
}

/**
 * Returns the first entry whose class is exactly cls, so subclasses do not match; returns null
 * when none matches.
 */
public i1_2 findByClass(Class cls) {
    Iterator it = ((ArrayList) this.value).iterator();
    while (it.hasNext()) {
        i1_2 entry = (i1_2) it.next();
        if (entry.getClass() == cls) {
            return entry;
        }
    }
    return null;
    }

@Override
public Rect w() {
    // Returns the bounding box of the corner points: (10,20) and (30,5) give Rect(10, 5, 30, 20).
    // An empty array leaves the sentinels in place, giving an inverted rectangle.
    Point[] cornerPoints = ((yh) this.value).e;
    if (cornerPoints == null) {
        return null;
    }
    int right = Integer.MIN_VALUE;
    int left = Integer.MAX_VALUE;
    int top = Integer.MAX_VALUE;
    int bottom = Integer.MIN_VALUE;
    for (Point point : cornerPoints) {
        left = Math.min(left, point.x);
        right = Math.max(right, point.x);
        top = Math.min(top, point.y);
        bottom = Math.max(bottom, point.y);
    }
    return new Rect(left, top, right, bottom);
}

@Override
public Object get() {
    // Takes the context from the provider held in value; a null package name throws instead of
    // being returned.
    Context context = (Context) ((a5.a_2) this.value).get();
    String packageName = context.getPackageName();
    if (packageName == null) {
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return packageName;
}
}
