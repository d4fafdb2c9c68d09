/*
 * Stand-in for Acp's listener (com.mylhyl:acp), which no registry serves.
 */
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {

    void onGranted();

    void onDenied(List<String> permissions);
}
