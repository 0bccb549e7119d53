package com.pridarex.gigmotors;

public class ConstantUrl{

	String url = "http://203.0.113.10/api/api.php?prj=GigMotors";
	
	String carModel = "http://203.0.113.10/gigmotors/index.php/gigmotors/getbranddetails/format/json";
	
	String submitUser = "http://203.0.113.10/gigmotors/index.php/gigmotors/sendmessage/format/json";
}
