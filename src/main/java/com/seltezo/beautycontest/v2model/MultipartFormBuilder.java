/*
 * Builds the list of multipart form parts for a photo upload through one shared, chainable
 * builder. Callers call reset, add text and image parts, then build, which returns the parts
 * rather than a body so Retrofit can take them as a Part list.
 */
package com.seltezo.beautycontest.v2model;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 上传图片工具
 */

public class MultipartFormBuilder {
    /**
     * One instance for the whole process; its builder state carries over between uses until reset
     * is called.
     */
    static private MultipartFormBuilder instance = null;
    private MultipartBody.Builder builder = null;

    private MultipartFormBuilder(){
        builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
    }

    public static MultipartFormBuilder getInstance(){
        if(instance == null){
            instance = new MultipartFormBuilder();
        }

        return instance;
    }

    /**
     * Replaces the builder instead of clearing it, dropping every part added since the last reset.
     */
    public MultipartFormBuilder reset(){
        builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        return this;
    }

    public MultipartFormBuilder addTextPart(String name, String value){
        // Null or empty values are skipped, so that field is simply absent from the form rather
        // than sent empty.
        if(value != null && !value.equals("")) {
            builder.addFormDataPart(name, value);
        }

        return this;
    }

    public MultipartFormBuilder addImagePart(String name, String filename, byte[] value){
        if(value != null) {
            // The part is always labelled image/jpeg whatever bytes are given; a null array adds
            // nothing.
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), value);
            builder.addFormDataPart(name, filename, requestBody);
        }

        return this;
    }


    public List<MultipartBody.Part> build(){
        // Builds the whole multipart body only to take its parts; the builder keeps its parts
        // until the next reset.
        return builder.build().parts();
    }

}
