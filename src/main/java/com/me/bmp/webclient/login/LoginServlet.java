/*
 * Sends each request to the login page, or to the online demo page when demo mode is on.
 */
package com.me.bmp.webclient.login;

import com.me.devicemanagement.onpremise.server.factory.ApiFactoryProvider;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginServlet extends HttpServlet{

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		boolean demomodeEnable =  ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
		String redirectPage = "/loginPage.jsp";
		
		if(demomodeEnable){
			redirectPage = "/onlineDemo.html";
		}
				
		RequestDispatcher rd = req.getRequestDispatcher(redirectPage);
		// A server-side forward keeps the browser URL unchanged, and both paths resolve from the
		// web application root.
		rd.forward(req, resp);
		
	}
}
