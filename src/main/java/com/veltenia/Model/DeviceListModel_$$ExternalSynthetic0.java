/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.veltenia.Model;

public class DeviceListModel_$$ExternalSynthetic0 {
}
