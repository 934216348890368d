/*
 * Specializes NetworkRequest for the API server, reporting failures as LoadingError. The URL is
 * Config.apiUrl with the path appended. The binder serializes a protobuf request built from
 * Appodeal's context and restricted data together with the provider, request and ad object.
 * Parsing the response is left to concrete subclasses.
 */
package com.appodeal.ads;

import java.io.IOException;

class ApiNetworkRequest<RequestDataType, ResponseDataType> extends NetworkRequest<RequestDataType, ResponseDataType, LoadingError> {

    ApiNetworkRequest(String path, Method method, RequestDataType requestData) {
        // Joins the strings with no separator added, so the base URL needs a trailing slash unless
        // the path starts with one.
        super(Config.apiUrl + path, method, requestData);
    }

    interface ApiRequestCallback<ResponseDataType> extends Callback<ResponseDataType, LoadingError> {
    }

    abstract static class ApiRequestBinder<RequestDataType, ResponseDataType>
            extends RequestDataBinder<RequestDataType, ResponseDataType, LoadingError> {

        private final AdProvider provider;
        private final AdRequest adRequest;
        private final AdObject adObject;

        ApiRequestBinder(AdProvider provider, AdRequest adRequest, AdObject adObject) {
            this.provider = provider;
            this.adRequest = adRequest;
            this.adObject = adObject;
        }

        @Override
        protected byte[] obtainRequestData(NetworkRequest<RequestDataType, ResponseDataType, LoadingError> request) throws Exception {
            // Reads Appodeal's static context, so initialize must have run before a request is
            // sent.
            return ApiRequestBuilder.buildRequest(Appodeal.context, Appodeal.restrictedData, provider, adRequest, adObject)
                    .build().toByteArray();
        }

        @Override
        protected LoadingError obtainError(NetworkRequest<RequestDataType, ResponseDataType, LoadingError> request, Exception exception) {
            // I/O failures map to ConnectionError. Any other exception, such as one thrown while
            // building the body or parsing the response, maps to InternalError.
            return exception instanceof IOException ? LoadingError.ConnectionError : LoadingError.InternalError;
        }
    }
}
