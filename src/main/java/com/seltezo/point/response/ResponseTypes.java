/*
 * Groups subclasses of ApiResponse that fix the payload type, so each response shape has a named
 * class with no type parameter.
 */
package com.seltezo.point.response;

import com.seltezo.point.presenter.PersonalPointWork;
import com.seltezo.point.presenter.PointResourceInfo;

import java.util.List;

public class ResponseTypes {
    public class StringResponse extends ApiResponse<String> {}
    public class PersonalPointResponse extends ApiResponse<PersonalPointWork> {}
    public class PointListResponse extends ApiResponse<List<PointResourceInfo>> {}
}
