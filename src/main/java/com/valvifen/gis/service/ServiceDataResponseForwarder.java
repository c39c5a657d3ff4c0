/*
 * Maps each ProtocalGis reply ID to the matching ServiceData MESSAGE_DATA code and posts the raw
 * reply text to ServiceData's handler, so the reply is handled on that handler's thread. Replies
 * to the address search, streamed replies and errors are not forwarded.
 */
package com.valvifen.gis.service;

import com.valvifen.gis.protocal.ProtocalGis;
import com.valvifen.lib.http.HttpRun;
import com.valvifen.lib.http.methods.HttpRequest;

import java.io.InputStream;

class ServiceDataResponseForwarder implements HttpRun.OnHttpRunCallBack {
	/**
	 * The ServiceData whose handler receives every forwarded reply.
	 */
	final ServiceData serviceData;
	
	ServiceDataResponseForwarder(ServiceData data) {
		serviceData = data;
	}

	@Override
	public void onResponseSuccess(HttpRequest request, String response) {
		// obtainMessage(what, obj) sets what to the MESSAGE_DATA code and obj to the response
		// string. Request IDs not listed here produce no message.
		switch (request.getRequestId()) {
		case ProtocalGis.RID_SCREEN_BUILDING_LIST:
			serviceData.getHandler().sendMessage(serviceData.getHandler().obtainMessage(ServiceData.MESSAGE_DATA_GET_ADDRESS_LIST, response));
			break;

		case ProtocalGis.RID_NEAR_POLICEMAN:
			serviceData.getHandler().sendMessage(serviceData.getHandler().obtainMessage(ServiceData.MESSAGE_DATA_GET_POLICEMAN_LIST, response));
			break;

		case ProtocalGis.RID_NEAR_POLICECASE:
			serviceData.getHandler().sendMessage(serviceData.getHandler().obtainMessage(ServiceData.MESSAGE_DATA_GET_POLICECASE_LIST, response));
			break;

		case ProtocalGis.RID_NEAR_CASE:
			serviceData.getHandler().sendMessage(serviceData.getHandler().obtainMessage(ServiceData.MESSAGE_DATA_GET_CASE_LIST, response));
			break;

		case ProtocalGis.RID_NEAR_COMMUNITY:
			serviceData.getHandler().sendMessage(serviceData.getHandler().obtainMessage(ServiceData.MESSAGE_DATA_GET_COMMUNITY_LIST, response));
			break;

		case ProtocalGis.RID_NEAR_DANGER:
			serviceData.getHandler().sendMessage(serviceData.getHandler().obtainMessage(ServiceData.MESSAGE_DATA_GET_DANGER_PEOPLE_LIST, response));
			break;

		case ProtocalGis.RID_NEAR_PATROL_POINT:
			serviceData.getHandler().sendMessage(serviceData.getHandler().obtainMessage(ServiceData.MESSAGE_DATA_GET_PATROL_POINT_LIST, response));
			break;

		case ProtocalGis.RID_NEAR_MONITOR_POINT:
			serviceData.getHandler().sendMessage(serviceData.getHandler().obtainMessage(ServiceData.MESSAGE_DATA_GET_MORNITOR_POINT_LIST, response));
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponseSuccess(HttpRequest request, InputStream stream,
			long contentLength) {
		
	}

	/**
	 * Failures produce no message, so nothing reaches the handler for a failed request.
	 */
	@Override
	public void onResponseError(HttpRequest request, int errCode) {
		
	}
	
}
