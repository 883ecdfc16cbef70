/*
 * Servlet filter that upgrades plain-HTTP requests to HTTPS when the ENABLE_HTTPS parameter is
 * "true" and the product is not in demo mode. Requests that arrive on the NIO web server port pass
 * through unchanged, as do two agent endpoints. A path containing index.html redirects to the
 * HTTPS root, and every other path redirects to the same URI and query on the SSL port. IO and
 * servlet exceptions are logged and rethrown. Any other exception is wrapped in a
 * ServletException.
 */
package com.me.bmp.server.https;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BMPHttpsFilter implements Filter
{
	String className = BMPHttpsFilter.class.getName();
	Logger logger;
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException
	{
		logger = Logger.getLogger("BMPConfigurationLogger");
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
	throws IOException, ServletException
	{
		HttpServletRequest request = (HttpServletRequest)servletRequest;
		HttpServletResponse response = (HttpServletResponse)servletResponse;
		String isSpicePluginLogin = "false"; // No I18N

		boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
		try
		{
		    CustomerInfoUtil.getInstance();
		    String hostName = request.getServerName();
		    String portNo = String.valueOf(SyMUtil.getSSLPort());
		    String enableHttps = SyMUtil.getSyMParameter("ENABLE_HTTPS");
			// All conditions must hold for a redirect to happen. Requests that are already HTTPS,
			// requests in demo mode, and requests with ENABLE_HTTPS missing or not exactly "true"
			// skip straight to the chain.
			if(portNo != null && request.getScheme().equals("http") && !isDemoMode && enableHttps !=null && enableHttps.equals("true"))// No I18N
			{
				logger.log(Level.INFO, "Https is enabled!");
				// Requests on the NIO web server port are never redirected.
				if(request.getServerPort() ==  SyMUtil.getNioWebServerPort())
				{

				}
				else
				{
				String reqPath = request.getServletPath();
				if (isSpicePluginLogin.equals("false")) // No I18N
				{
					if (reqPath.contains("index.html")) // No I18N
					{
						QuickLoadUtil.redirectURL("https://"+hostName+":"+portNo,request,response);// No I18N
						return;
					}
					else
					{
					    // These two agent endpoints stay reachable over plain HTTP and fall
					    // through to the chain.
					    if(reqPath.equalsIgnoreCase("/api/v1/bmp/agent/devices")  || reqPath.equalsIgnoreCase("/bmp/agent/messages")){
					        
					    }
					    else{
					        String queryString = request.getQueryString();
					        QuickLoadUtil.redirectURL("https://"+hostName +":"+ portNo +request.getRequestURI()+(queryString != null ? "?"+queryString : ""),request,response);// No I18N
					        return;
					    }
					}
				}

				}
			}
			filterChain.doFilter(request, response);
		}
		catch(IOException | ServletException e)
		{
			this.logger.log(Level.WARNING, "Exception in ValidateHttpsAction :", e);
			throw e;
		}
		catch(Exception e)
		{
			this.logger.log(Level.WARNING, "Exception in ValidateHttpsAction :", e);
			throw new ServletException(e);
		}
	}

	@Override
	public void destroy() {}
}
