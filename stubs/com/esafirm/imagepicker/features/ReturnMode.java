// Stand-in for the image picker's return modes.
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    ALL
}
