// Stand-in for BGAQRCode scanner (cn.bingoogolapple.qrcode): plain stand-in, no camera.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    TWO_DIMENSION
}
