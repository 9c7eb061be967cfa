// Stands in for Huawei's scan kit (com.huawei.hms:scanplus), which no registry here serves:
// the library only names this type for a field. Not packaged into the library's jar.
package com.huawei.hms.hmsscankit;

/**
 * Empty, unlike the kit's camera-scanning view.
 */
public class RemoteView {
}
