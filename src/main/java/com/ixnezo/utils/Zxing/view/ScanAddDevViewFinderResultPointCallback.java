/*
 * Relays each possible result point the ZXing decoder reports to the viewfinder view given at
 * construction, which collects it through addPossibleResultPoint; nothing is filtered or changed
 * here.
 */
package com.ixnezo.utils.Zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 回调接口，在ResultPoint出现时回调
 */
public class ScanAddDevViewFinderResultPointCallback implements ResultPointCallback {

  private final ScanAddDevViewFinderView viewfinderView;

  public ScanAddDevViewFinderResultPointCallback(ScanAddDevViewFinderView viewfinderView) {
    this.viewfinderView = viewfinderView;
  }

  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
    viewfinderView.addPossibleResultPoint(point);
  }

}
