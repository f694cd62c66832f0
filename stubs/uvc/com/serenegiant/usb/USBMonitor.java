/*
 * Stand-in for the USB (UVC) camera library (not on any registry). USBMonitor watches USB
 * devices through UsbManager: register() reports listed devices to onAttach, then follows
 * attach/detach broadcasts; requestPermission(device) opens a UsbControlBlock and reports
 * onConnect (onCancel without permission); unregister() stops following broadcasts; destroy()
 * stops. Main thread only.
 */
package com.serenegiant.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class USBMonitor {

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);
        void onDettach(UsbDevice device);
        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);
        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);
        void onCancel(UsbDevice device);
    }

    /** An opened device: the UsbDevice and its UsbDeviceConnection. */
    public static final class UsbControlBlock {
        private final UsbDevice device;
        private UsbDeviceConnection connection;

        UsbControlBlock(UsbDevice device, UsbDeviceConnection connection) {
            this.device = device;
            this.connection = connection;
        }

        public UsbDevice getDevice() { return device; }

        synchronized void close() {
            if (connection != null) {
                connection.close();
                connection = null;
            }
        }
    }

    private final Context context;
    private final OnDeviceConnectListener listener;
    private final UsbManager usbManager;
    private final Map<String, UsbControlBlock> blocks = new HashMap<>();
    private BroadcastReceiver receiver;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        this.context = context;
        this.listener = listener;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public void register() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                    listener.onAttach(device);
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                    UsbControlBlock block = blocks.remove(device.getDeviceName());
                    if (block != null) {
                        listener.onDisconnect(device, block);
                        block.close();
                    }
                    listener.onDettach(device);
                }
            }
        };
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        for (UsbDevice device : getDeviceList()) {
            listener.onAttach(device);
        }
    }

    /** onConnect(device, block, true); an already open device: its block, false. */
    public void requestPermission(UsbDevice device) {
        UsbControlBlock block = blocks.get(device.getDeviceName());
        if (block != null) {
            listener.onConnect(device, block, false);
            return;
        }
        // Without a grant this stub never asks the user for permission: it reports onCancel at
        // once, whereas the library asks UsbManager.requestPermission and waits for the user's
        // answer before reporting onConnect or onCancel.
        UsbDeviceConnection connection = usbManager != null && usbManager.hasPermission(device)
                ? usbManager.openDevice(device) : null;
        if (connection == null) {
            listener.onCancel(device);
            return;
        }
        block = new UsbControlBlock(device, connection);
        blocks.put(device.getDeviceName(), block);
        listener.onConnect(device, block, true);
    }

    /** Stops following attach/detach broadcasts; open blocks stay open. */
    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /** Unregisters and closes open blocks, without callbacks. */
    public void destroy() {
        unregister();
        for (UsbControlBlock block : blocks.values()) {
            block.close();
        }
        blocks.clear();
    }

    /** The devices UsbManager lists, sorted by device name. */
    List<UsbDevice> getDeviceList() {
        return usbManager == null ? new ArrayList<UsbDevice>()
                : new ArrayList<>(new TreeMap<>(usbManager.getDeviceList()).values());
    }
}
