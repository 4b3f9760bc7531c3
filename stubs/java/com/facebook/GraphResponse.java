// Stand-in for GraphResponse of the Facebook SDK (see com.facebook.GraphRequest).
package com.facebook;

public class GraphResponse {
}
