package com.zentaria.nativeutil.license;

import com.zentaria.nativejni.FlNativeException;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

// The interface for checking out and blocking license features
public interface ILicenseService {

  /**
   *   Checks out a license for the given feature.
   *  
   */
  public void checkOut(LicenseType feature) throws FlNativeException;

  /**
   * Frees a feature which currently is checked out using @checkOut.
   */
  public void freeFeature(LicenseType feature) throws FlNativeException;

  /**
   * Returns the total number of licenses available for a particular feature.
   */
  public int totalLicenses(LicenseType feature) throws FlNativeException;

  /**
   * Returns the number of licenses used for a particular feature.
   */
  public int usedLicenses(LicenseType feature) throws FlNativeException;

  /**
   * Returns the features currently checked out with checkOut and not yet released with
   * freeFeature.
   */
  LicenseType[] getCheckedOutLicenses() throws FlException;
  
  /** 
   * Sets the license types to block.
   */
  public void setLicensesToBlock(LicenseType[] features) throws FlException;
  
  /**
   * Adds one feature to the blocked set that setLicensesToBlock replaces as a whole.
   */
  public void addLicenseToBlock(LicenseType feature) throws FlException;
  
  /**
   * Removes one feature from the blocked set; these blocking methods declare FlException, not
   * FlNativeException.
   */
  public void removeLicenseToBlock(LicenseType feature) throws FlException;
  
  /**
   * Returns the blocked features, as set by setLicensesToBlock and changed by addLicenseToBlock
   * and removeLicenseToBlock.
   */
  LicenseType[] getBlockedLicenses() throws FlException;

  /**
   * 
   * Sets all feature license codes that can not be checked out
   * when testing license blocking.
   *
   * @param features the feature codes to block.
   */
  public void setLicensesWhichCantBeCheckedOutWhenTesting(LicenseType[] features);
  
  /**
   * Gets all feature license codes that can not be checked out
   * when testing license blocking.
   */
  public LicenseType[] getLicensesWhichCantBeCheckedOutWhenTesting();

  /**
   * 
   * Adds a feature license code that can not be checked out
   * when testing license blocking.
   * 
   * @param feature the feature code to block.
   */
  public void addLicenseWhichCantBeCheckedOutWhenTesting(LicenseType feature);  
  
  /**
   * 
   * Removes a feature license code that can not be checked out
   * when testing license blocking.
   * 
   * @param feature the feature code to unblock.
   */
  public void removeLicenseWhichCantBeCheckedOutWhenTesting(LicenseType feature);  
  
  
}
