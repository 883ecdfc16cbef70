/*
 * Accepts an SSL certificate on POST and reports certificate details on GET, both through one
 * CertificateHandler held by the handler instance. POST converts the request with BSPAPIUtil and
 * reshapes it with CertificateWrapper.toJSONFromCertRequest. It then returns processCertificate's
 * result under RESPONSE with status 200.
 */
package com.me.bmp.server.api.certificate;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.certificate.CertificateHandler;
import com.me.bmp.server.certificate.CertificateWrapper;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class SSLCertificateAPIRequestHandler extends ApiRequestHandler
{

    public SSLCertificateAPIRequestHandler()
    {
    }
    CertificateHandler certHandler = new CertificateHandler();

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException
    {
        try
        {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", certHandler.processCertificate(CertificateWrapper.toJSONFromCertRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest))));
            return responseJSON;
        }
        catch (APIHTTPException ex)
        {
            // An APIHTTPException is rethrown unchanged. Every other exception becomes a 400
            // carrying the exception's message.
            throw ex;
        }
        catch (Exception ex)
        {
            throw new HttpException(400, ex.getMessage());
        }
    }

    public Object doGet(APIRequest apiRequest) throws HttpException
    {
        try
        {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            // GET does not read the request, since getCertificateDetails takes no arguments.
            responseJSON.put("RESPONSE", certHandler.getCertificateDetails());
            return responseJSON;
        }
        catch (HttpException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            // Unlike POST, this 400 carries a null message, so the cause is not reported.
            throw new HttpException(400, null);
        }
    }
}
