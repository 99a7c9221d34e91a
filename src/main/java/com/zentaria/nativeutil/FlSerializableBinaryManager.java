package com.zentaria.nativeutil;

/**
 * Identification data for native serialization. The fields are transient, so Java serialization
 * does not carry them.
 */
public abstract class FlSerializableBinaryManager implements NativeSerializable{

	/**
	 * default tag value.
	 */
	public static final int DEFAULT_TAG = 0;
	
	/**
	 * Constant to mark the serial version to be unspecified/not set.
	 */
	public static final int UNSET_IDENTIFIER = -1;
	
	/**
	 * Until setIdentifier is called, the tag stays 0 and the version stays -1.
	 */
	protected transient long identifyingTag = DEFAULT_TAG;//tag used for identification during serialization
	protected transient int identifier = UNSET_IDENTIFIER;//the serial version
	
	/**
	 * Getter method for identifyingTag
	 * @return the tag
	 */
	@Override
	public long getIdentifyingTag(){
		return this.identifyingTag;
	}
	
	/**
	 * Returns the serial version
	 * @return the serial version
	 */
	@Override
	public int getSerialVersion(){
		return this.identifier;
	}

	/**
	 * Sets the identifying data of the object
	 * @param tag - identifying tag
	 * @param serialVersion - sequential number of version
	 */
	@Override
	public void setIdentifier(long tag, int serialVersion){
		this.identifyingTag = tag;
		this.identifier = serialVersion;
	}
	
	public abstract FlSerializableBinaryManager copy();

	/**
	 * Returns if the instance needs to be persistent.
	 */
	public boolean isPersistent(){
		// Instances are not persistent unless a subclass overrides this.
		return false;
	}

}
