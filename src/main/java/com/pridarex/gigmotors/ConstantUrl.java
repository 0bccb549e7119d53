package com.pridarex.gigmotors;

public class ConstantUrl{

	// The service's address; the system property api.base points it elsewhere
	String base = System.getProperty("api.base", "http://203.0.113.10");

	String url = base + "/api/api.php?prj=GigMotors";
	
	String carModel = base + "/gigmotors/index.php/gigmotors/getbranddetails/format/json";
	
	String submitUser = base + "/gigmotors/index.php/gigmotors/sendmessage/format/json";
}
