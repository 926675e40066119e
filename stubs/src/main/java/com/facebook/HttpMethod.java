// Stand-in for the Facebook SDK's HttpMethod: the verb of a graph request.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
