/*
 * Wraps Hutool HTTP calls as Allure steps for interface tests: get and the two post overloads each
 * build a request with a fixed User-Agent, add the shared headerMap, execute synchronously and
 * return the response body as a string, which checkHttpResponse then checks. headerMap is a public
 * mutable instance field, so headers placed in it apply to every later request made by that
 * instance until they are changed. Each request's URL, parameters and headers are logged at debug
 * level before it is sent.
 */
package cn.belnotra.automation.interfacetest.step;

import cn.hutool.http.Header;
import cn.hutool.http.HttpRequest;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;
import cn.belnotra.automation.core.annotation.TimeCost;

import io.qameta.allure.Step;

import java.util.HashMap;

import org.apiguardian.api.API;
import org.junit.jupiter.api.Assertions;

import static org.apiguardian.api.API.Status.STABLE;

@TimeCost
@API(status = STABLE, since = "1.0")
public class HttpStep {
    private static final Log log = LogFactory.get();

    /**
     * 请求头
     */
    public HashMap<String, String> headerMap = new HashMap<>();


    /**
     * get 请求
     */
    @Step("发送http get请求：'{url}' '{params}'")
    public String get(String url, HashMap<String, Object> params) {
        log.debug("请求地址：{}", url);
        // params must not be null, because toString is called on it here before the request is
        // built.
        log.debug("请求参数：{}", params.toString());
        log.debug("请求头  ：{}", headerMap == null ? "null" : headerMap.toString());

        // On a GET, form(params) appends the parameters to the URL query string rather than
        // sending a body.
        return HttpRequest.get(url).header(Header.USER_AGENT, "Hutool http")
                .form(params)
                .addHeaders(headerMap)
                .execute()
                .body();
    }


    /**
     * post请求，请求体中的换行符会被去掉
     */
    @Step("发送http post请求")
    public String post(String url, String body) {

        // Removes each CR and LF character individually, so "a\r\nb" becomes "ab"; spaces and tabs
        // are kept.
        String httpBody = body.replaceAll("\r|\n", "");

        log.debug("请求地址：{}", url);
        log.debug("请求body：{}", httpBody);
        log.debug("请求头：{}",  headerMap == null ? "未设置" :headerMap.toString());

        // Sends httpBody as the raw request body rather than form fields; headerMap is where a
        // Content-Type can be supplied.
        String httpResponse = HttpRequest.post(url).header(Header.USER_AGENT, "Hutool http")
                .body(httpBody)
                .addHeaders(headerMap)
                .execute()
                .body();

        log.debug("请求结果：msg = {}", httpResponse);

        return httpResponse;
    }


    /**
     * post请求
     */
    @Step("发送http post请求：'{url}' '{params}'")
    public String post(String url, HashMap<String, Object> params) {

        log.debug("请求地址：{}", url);
        log.debug("请求params：{}", params.toString());
        log.debug("请求头：{}", headerMap == null ? "未设置" :headerMap.toString());

        // On a POST, form(params) sends the map as form fields in the request body.
        return HttpRequest.post(url).header(Header.USER_AGENT, "Hutool http")
                .form(params)
                .addHeaders(headerMap)
                .execute()
                .body();
    }


    /**
     * 判断 httpResponse 中是否含有 expected 字符串
     */
    @Step("检验返回值是否含有：'{expected}'")
    public void checkHttpResponse(String expected, String httpResponse) {
        // This is a plain substring match: it passes when expected appears anywhere in the response.
        // A null response throws NullPointerException instead of failing the assertion.
        Assertions.assertTrue(httpResponse.contains(expected));
    }

}
