/*
 * Holds a VAST wrapper's ad tag URI next to the fields it inherits and checks that URI on demand.
 * Each validation creates a fresh error-code logger and logs why a missing or empty URI fails.
 * getReporter runs validation only when no logger exists yet.
 */
package com.jalnelin.ad.tracking;

import com.jalnelin.ad.vast.AdLogger;

import com.jalnelin.core.util.ErrorCode;

/**
 * Data holder for VAST wrapper
 * In addition to VAST node, it contains the ad tag uri.
 */
public class WrapperAd extends VastNode implements AdResponse {
  protected String adTagUri;

  private AdLogger reporter;

  protected AdLogger getReporter() {
    if (reporter == null) {
      validateAdTagUri();
    }
    return reporter;
  }

  @Override
  public String getAdTagUri() {
    return adTagUri;
  }

  @Override
  public boolean validateAdTagUri() {
    reporter = AdLogger.create(ErrorCode.EC_131);
    // Null and the empty string both fail, but only null is logged as an absent tag.
    boolean isValid = this.adTagUri != null && !"".equals(this.adTagUri);
    if (this.adTagUri == null) reporter.log("VASTAdTagURI tag unavailable");
    else if (!isValid) reporter.log("Invaild VASTAdTagURI found");
    return isValid;
  }

  @Override
  public String toString() {
    return adTagUri + "\n\t" + errorUrls + "\n\t" + impressionUrls + "\n\t" + creatives;
  }
}
