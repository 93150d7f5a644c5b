/*
 * Wraps a string array; GetData returns an empty string for indexes at or past its end.
 */
package com.pribevan.mars.core.view;

public class MsgBody {

	private String[] _body = null;
	
	public MsgBody(String[] body){
		_body = body;
	}
	
	public String GetData(int index){
		if(index >= _body.length){
			return "";
		}
		return _body[index];
	}
	
	public int GetBodySize(){
		return _body.length;
	}
}
