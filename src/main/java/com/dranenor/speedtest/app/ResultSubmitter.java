/*
 * Contract for submitting a list of name/value pairs, with a separate reset call.
 */
package com.dranenor.speedtest.app;

import java.util.List;

import org.apache.http.NameValuePair;

public interface ResultSubmitter {

	void reset();

	void submit(List<NameValuePair> values);

}
