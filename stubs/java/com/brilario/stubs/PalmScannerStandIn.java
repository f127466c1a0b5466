// Stand-in for what the palm-vein vendor SDK (com.solderex.palmvein) reaches through JNI and can't be had
// here: its native libraries (SDPVDeviceJNI + channel_usb, SDPVServiceJNI, SDPVServiceAIJNI, SDPVM310AIJNI)
// and the USB palm scanner they drive. Robolectric shadows replace the SDK's native methods (listed in
// robolectric.properties); the SDK's own Java code runs unchanged on top of them.
// - Scanner: present when the host's USB device list holds a device with VENDOR_ID/PRODUCT_ID; a capture
//   returns the 400x640 8-bit grey image of the PGM (P5) file named by the system property palmvein.sensor
//   (no property or no file: no hand over the sensor, -1031).
// - Licence: both service initialisations refuse it (-2021) whatever file they are given.
// - Recognition, plainly computed from the image: the palm is the area brighter than BRIGHT; the ROI is that
//   area resampled to 128x128; features are the ROI averaged down (traditional 64x64 = 4096 bytes, deep
//   512 cells); matching is by mean absolute difference.
package com.brilario.stubs;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import com.solderex.palmvein.IndexPoolManager;
import com.solderex.palmvein.SDPVUnifiedAPI;
import com.solderex.palmvein.device.SDPVDeviceAgent;
import com.solderex.palmvein.service.PVM310PalmRecognition;
import com.solderex.palmvein.service.SDPVServiceAgent;
import com.solderex.palmvein.service.ai.SDPVServiceAIAgent;
import com.solderex.palmvein.usb.SDUSBConnect;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public final class PalmScannerStandIn {
    public static final int VENDOR_ID = 0x5344;
    public static final int PRODUCT_ID = 0x5056;
    public static final String SENSOR_PROPERTY = "palmvein.sensor";
    static final int WIDTH = 400, HEIGHT = 640, ROI = 128;
    static final int BRIGHT = 100;        // palm pixels are brighter than this
    static final double CONTRAST = 8;     // a ROI with less standard deviation is not a live palm
    static final double MATCH = 12;       // a template matches under this mean absolute difference

    private PalmScannerStandIn() {
    }

    /** Plugs the stand-in scanner into the host's USB device list (permission granted). */
    public static void plugIn(Context context) {
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mVendorId", VENDOR_ID);
        ReflectionHelpers.setField(device, "mProductId", PRODUCT_ID);
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    }

    /** A new app process: the SDK's process-wide singletons start afresh (Robolectric reuses its class loaders). */
    public static void reset() {
        ReflectionHelpers.setStaticField(SDPVUnifiedAPI.class, "control", null);
        ReflectionHelpers.setStaticField(IndexPoolManager.class, "poolManager", null);
        ReflectionHelpers.setStaticField(SDUSBConnect.class, "sdusbConnect", null);
    }

    static int unsigned(byte b) {
        return b & 0xff;
    }

    /** Mean absolute difference of len bytes at a[aOff] and b[bOff]. */
    static double meanAbsDiff(byte[] a, int aOff, byte[] b, int bOff, int len) {
        long sum = 0;
        for (int i = 0; i < len; i++) {
            sum += Math.abs(unsigned(a[aOff + i]) - unsigned(b[bOff + i]));
        }
        return (double) sum / len;
    }

    /** Averages a 128x128 ROI down to rows x cols cells. */
    static byte[] average(byte[] roi, int roiOff, int rows, int cols) {
        int cellH = ROI / rows, cellW = ROI / cols;
        byte[] out = new byte[rows * cols];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int sum = 0;
                for (int y = r * cellH; y < (r + 1) * cellH; y++) {
                    for (int x = c * cellW; x < (c + 1) * cellW; x++) {
                        sum += unsigned(roi[roiOff + y * ROI + x]);
                    }
                }
                out[r * cols + c] = (byte) (sum / (cellH * cellW));
            }
        }
        return out;
    }

    static byte[] traditionalFeature(byte[] roi, int roiOff) {
        return average(roi, roiOff, 64, 64);
    }

    @Implements(SDPVDeviceAgent.class)
    public static class DeviceAgent {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected int sdpv_device_initialize(long[] deviceHandle, int connTimeout, byte[] deviceCfg, SDUSBConnect usbConnect) {
            if (usbConnect.getCount(VENDOR_ID, PRODUCT_ID) == 0) {
                return -1020;
            }
            deviceHandle[0] = 1;
            return 0;
        }

        @Implementation
        protected int sdpv_device_terminate(long deviceHandle) {
            return 0;
        }

        @Implementation
        protected int sdpv_device_capture_image_ex(long deviceHandle, byte[] img, int imgLen, int[] imgWidth, int[] imgHeight, int[] resultSize, int timeout) {
            int result = sdpv_device_capture_image(deviceHandle, img, imgLen, imgWidth, imgHeight, timeout);
            if (result == 0) {
                long sum = 0;
                for (int i = 0; i < WIDTH * HEIGHT; i++) {
                    sum += unsigned(img[i]);
                }
                resultSize[0] = (int) (sum / (WIDTH * HEIGHT));  // proximity: the mean brightness
            }
            return result;
        }

        @Implementation
        protected int sdpv_device_capture_image(long deviceHandle, byte[] img, int imgLen, int[] imgWidth, int[] imgHeight, int timeout) {
            String path = System.getProperty(SENSOR_PROPERTY);
            if (deviceHandle == 0) {
                return -1020;
            }
            if (path == null || !Files.isRegularFile(Paths.get(path))) {
                return -1031;
            }
            try {
                byte[] pgm = Files.readAllBytes(Paths.get(path));
                List<String> header = new ArrayList<>();
                int pos = 0;
                while (header.size() < 4) {                   // "P5", width, height, maxval
                    while (Character.isWhitespace(pgm[pos])) pos++;
                    if (pgm[pos] == '#') {
                        while (pgm[pos] != '\n') pos++;
                        continue;
                    }
                    int start = pos;
                    while (!Character.isWhitespace(pgm[pos])) pos++;
                    header.add(new String(pgm, start, pos - start, StandardCharsets.US_ASCII));
                }
                pos++;
                if (!header.get(0).equals("P5") || Integer.parseInt(header.get(1)) != WIDTH
                        || Integer.parseInt(header.get(2)) != HEIGHT || imgLen < WIDTH * HEIGHT
                        || pgm.length - pos < WIDTH * HEIGHT) {
                    return -1010;
                }
                System.arraycopy(pgm, pos, img, 0, WIDTH * HEIGHT);
                imgWidth[0] = WIDTH;
                imgHeight[0] = HEIGHT;
                return 0;
            } catch (IOException | RuntimeException e) {
                return -1022;
            }
        }

        @Implementation
        protected int sdpv_device_light_led_rgb(long deviceHandle, int color, long time) {
            return deviceHandle == 0 ? -1020 : 0;
        }

        @Implementation
        protected int sdpv_device_get_parameter(long deviceHandle, String key, byte[] value, int valueLen) {
            String answer;
            if (key.equals("serial_number")) {
                answer = String.format("SDPV%04X%04X", VENDOR_ID, PRODUCT_ID);
            } else if (key.equals("firmware_version")) {
                answer = "stand-in 1.0";
            } else {
                return -1010;
            }
            byte[] bytes = answer.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(bytes, 0, value, 0, Math.min(bytes.length, valueLen));
            return 0;
        }
    }

    @Implements(SDPVServiceAgent.class)
    public static class ServiceAgent {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected int sdpv_service_initialize(long[] serviceHandle, String sdkFilePath) {
            return -2021;  // the licence is the vendor's: it is never valid here
        }

        @Implementation
        protected int sdpv_service_terminate(long serviceHandle) {
            return 0;
        }

        @Implementation
        protected int sdpv_service_extract_feature(long serviceHandle, byte[] roiData, int roiWidth, int roiHeight, byte[] outputFeature, int[] outputFeatureSize) {
            byte[] feature = traditionalFeature(roiData, 0);
            System.arraycopy(feature, 0, outputFeature, 0, feature.length);
            outputFeatureSize[0] = feature.length;
            return 0;
        }

        @Implementation
        protected int sdpv_service_merge_feature(long serviceHandle, byte[] features, int featuresSize, int featureNum, int tmplSize, byte[] outputTmpl, int[] outputTmplSize) {
            for (int i = 0; i < featuresSize; i++) {
                int sum = 0;
                for (int f = 0; f < featureNum; f++) {
                    sum += unsigned(features[f * featuresSize + i]);
                }
                outputTmpl[i] = (byte) (sum / featureNum);
            }
            outputTmplSize[0] = outputTmpl.length;
            return 0;
        }

        @Implementation
        protected int sdpv_service_check_tmpl(byte[] tmpl, int tmplSize) {
            for (int i = 0; i < tmplSize; i++) {
                if (tmpl[i] != 0) {
                    return 0;
                }
            }
            return -2022;
        }

        @Implementation
        protected int sdpv_service_identify_feature(long serviceHandle, byte[] feature, int featureSize, byte[] initTmpl, int initTmplMaxSize, int initTmplSize, int[] outputTmplInfo, byte[] outputTmpl, int[] outputTmplSize) {
            int best = -1;
            double bestDistance = MATCH;
            for (int i = 0; i < initTmplSize; i++) {
                double distance = meanAbsDiff(feature, 0, initTmpl, i * initTmplMaxSize, featureSize);
                if (distance < bestDistance) {
                    best = i;
                    bestDistance = distance;
                }
            }
            if (best < 0) {
                return -2050;
            }
            outputTmplInfo[0] = best;
            outputTmplInfo[1] = -1;
            System.arraycopy(initTmpl, best * initTmplMaxSize, outputTmpl, 0, initTmplMaxSize);
            outputTmplSize[0] = initTmplMaxSize;
            return 0;
        }

        @Implementation
        protected int sdpv_service_get_palmInfo(String cmpOutputPort, byte[] imgData, int nWidth, int nHeight, int nType, byte[] palmInfoRetData, int[] palmInfoSize) {
            int count = nWidth;  // callers pass the number of 128x128 ROIs here
            if (count <= 0) {
                return -1;
            }
            int[] sum = new int[64 * 64];
            for (int r = 0; r < count; r++) {
                byte[] feature = traditionalFeature(imgData, r * ROI * ROI);
                for (int i = 0; i < sum.length; i++) {
                    sum[i] += unsigned(feature[i]);
                }
            }
            for (int i = 0; i < sum.length; i++) {
                palmInfoRetData[i] = (byte) (sum[i] / count);
            }
            palmInfoSize[0] = sum.length;
            return 0;
        }
    }

    @Implements(SDPVServiceAIAgent.class)
    public static class ServiceAIAgent {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected int sdpv_service_initialize(long[] handle, String path) {
            return -2021;  // the licence is the vendor's: it is never valid here
        }

        @Implementation
        protected int sdpv_service_terminate(long handle) {
            return 0;
        }

        @Implementation
        protected int sdpv_service_detect_roi(long handle, byte[] data, int width, int height, int[] rect) {
            int left = width, top = height, right = -1, bottom = -1;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (unsigned(data[y * width + x]) > BRIGHT) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
            if (right < 0) {
                return -2030;
            }
            rect[0] = left;
            rect[1] = top;
            rect[2] = right - left + 1;
            rect[3] = bottom - top + 1;
            return 0;
        }

        @Implementation
        protected int sdpv_service_hand_roi(long handle, byte[] src, int width, int height, byte[] roi, int[] roiRect, int[] withEffRect, float[] feature, int[] roiWidth, int[] roiHeight) {
            for (int v = 0; v < ROI; v++) {
                for (int u = 0; u < ROI; u++) {
                    int x = roiRect[0] + u * roiRect[2] / ROI;
                    int y = roiRect[1] + v * roiRect[3] / ROI;
                    roi[v * ROI + u] = src[y * width + x];
                }
            }
            int[] corners = {roiRect[0], roiRect[1], roiRect[0] + roiRect[2], roiRect[1],
                    roiRect[0] + roiRect[2], roiRect[1] + roiRect[3], roiRect[0], roiRect[1] + roiRect[3]};
            System.arraycopy(corners, 0, withEffRect, 0, corners.length);
            roiWidth[0] = ROI;
            roiHeight[0] = ROI;
            return 0;
        }

        @Implementation
        protected int sdpv_service_antispoof(long handle, byte[] src, byte[] roi, int width, int height, int[] roiRect, float[] feature, int[] flag) {
            double mean = 0, variance = 0;
            for (byte b : roi) {
                mean += unsigned(b);
            }
            mean /= roi.length;
            for (byte b : roi) {
                variance += (unsigned(b) - mean) * (unsigned(b) - mean);
            }
            flag[0] = Math.sqrt(variance / roi.length) < CONTRAST ? 0 : 1;
            return 0;
        }
    }

    @Implements(PVM310PalmRecognition.class)
    public static class Recognition {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected int PVM310InitFunc(int mode) {
            return 0;
        }

        @Implementation
        protected int PVM310ReleaseFunc() {
            return 0;
        }

        @Implementation
        protected int PVM310ExtractFeatSortFunc(byte[] imgDataSort, int roiLen, int roiDims, byte[] featDataSort, int mode) {
            byte[] feature = average(imgDataSort, 0, 16, 32);
            System.arraycopy(feature, 0, featDataSort, 0, feature.length);
            return 0;
        }

        @Implementation
        protected int PVM310FeatFusTemplSortFunc(byte[] featListSort, int featNum, byte[] templSort) {
            System.arraycopy(featListSort, 0, templSort, 0, featNum * 512);
            return 0;
        }

        /** Ranks tmplLen index entries (roiDims parts of areaParaf bytes) by their nearest part: (1-based position, distance x100) pairs. */
        @Implementation
        protected int PVM310RecogFuncSortV3(byte[] imgDataSort, byte[] tmplBuf, int tmplLen, int roiDims, int areaThrd, int areaParaf, int areaParab, int[] recogResult) {
            List<double[]> ranked = new ArrayList<>();
            for (int i = 0; i < tmplLen; i++) {
                double distance = Double.MAX_VALUE;
                for (int p = 0; p < roiDims; p++) {
                    distance = Math.min(distance, meanAbsDiff(imgDataSort, 0, tmplBuf, (i * roiDims + p) * areaParaf, areaParaf));
                }
                ranked.add(new double[]{i + 1, distance});
            }
            ranked.sort((a, b) -> Double.compare(a[1], b[1]));
            java.util.Arrays.fill(recogResult, 0);
            for (int i = 0; i < Math.min(ranked.size(), areaParab); i++) {
                recogResult[2 * i] = (int) ranked.get(i)[0];
                recogResult[2 * i + 1] = (int) Math.round(ranked.get(i)[1] * 100);
            }
            return 0;
        }
    }
}
