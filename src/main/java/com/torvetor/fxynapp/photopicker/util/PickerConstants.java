/*
 * Intent extra keys and request codes shared by the photo picker screens and their callers, plus
 * the image cap. The question form passes the remaining capacity under the can-add key and reads
 * picked images back under the image-list key.
 */
package com.torvetor.fxynapp.photopicker.util;

public class PickerConstants {
	
	public static final String EXTRA_FROM_FLAG = "from_flag";
	
	public static final String EXTRA_IMAGE_LIST = "image_list";

	public static final String EXTRA_CURRENT_IMG_POSITION = "current_img_position";

	public static final String EXTRA_BUCKET_NAME = "buck_name";
	
	public static final String EXTRA_CAN_ADD_IMAGE_SIZE = "can_add_image_size";
	
	public static final String EXTRA_ALREADY_ADD_SIZE = "already_add_size";
	
	public static final String EXTRA_ALREADY_ADD_DATA = "already_add_DATA";
	
	/**
	 * Request codes for startActivityForResult; the question form's onActivityResult tells
	 * REQ_BUCKET and REQ_ZOOM apart from its own camera code of 0.
	 */
	public final static int REQ_BUCKET = 100;
	
	public final static int REQ_IMAGE = 101;
	
	public final static int REQ_ZOOM = 102;
	
	public final static int REQ_VIDEO = 103;
	
	//最多选择图片数目
	public static int MAX_IMAGE_SIZE = 9;
}
