/*
 * Builds the sign-in screen. ShowSignInScreen reads four LiveData streams from SignInViewModel
 * and, on each recomposition, shows a credentials dialog, an error dialog or a loader as those
 * values require. It then either navigates home once login succeeds or renders the background and
 * form. LoginForm keeps the typed user name and password in its own remembered state and hands
 * them to a handler lambda. That handler checks that both are non-empty, logs the tap, stores
 * trimmed copies in the view model and calls login(); otherwise it raises the credentials dialog
 * instead.
 */
package app.signin.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.callador.atidriver.R
import com.callador.atidriver.core.base.AppState
import app.location.MapDefaults.UiState
import com.callador.atidriver.signin.viewmodel.SignInViewModel
import app.mapscreen.ErrorDialog
import app.mapscreen.LoadingIndicatorBox
import app.mapscreen.ActionDialog
import app.navigation.ScreenRoute
import failure.AppFailure
import theme.AppFontFamily
import theme.LinkColor

/**
 * Stacks the form over a full-size background image cropped to fill the Box, and turns the
 * forgot-password tap into an analytics event followed by navigation to the forgot-password route.
 */
@Composable
private fun RenderSignInContent(
    navController: NavController,
    logAnalytics: (UiState, String, HashMap<String, Any>?) -> Unit,
    loginRequestHandler: (String, String) -> Unit
) {
    Box(modifier = Modifier.fillMaxSize()) {
        Image(
            painter = painterResource(id = R.drawable.ic_sign_in_background),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop
        )
        LoginForm(
            loginRequestHandler,
            {
                // The tap event is logged with UiState.Failed and no parameter map.
                logAnalytics(UiState.Failed, "TAP_BUTTON_FORGOT_PASSWORD", null)
                navController.navigate(ScreenRoute.ForgotPasswordScreenRoute.route)
            }
        )
    }
}

/**
 * Holds user name, password and visibility in remember state, which survives recomposition but not
 * a configuration change. Submitting is possible from the keyboard Done action and from the
 * button. Only the button checks canSignIn first; the Done path always calls loginRequestHandler,
 * which then does its own emptiness check.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun LoginForm(
    loginRequestHandler: (String, String) -> Unit,
    onForgotPasswordClick: () -> Unit
)
{
    // Both fields start empty, so canSignIn is false and the button starts dimmed until each has
    // text.
    var userName by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var isPasswordVisible by remember { mutableStateOf(false) }

    // imePadding shrinks the column's space while the soft keyboard is open, so the centred fields
    // move up above it.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .imePadding(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    )
    {
        // The top status-bar inset padding keeps the title icon from being drawn under the status
        // bar in edge-to-edge layouts.
        Icon(
            painter = painterResource(id = R.drawable.ic_locate_title),
            contentDescription = null,
            modifier = Modifier
                .padding(bottom = 64.dp)
                .windowInsetsPadding(WindowInsets.statusBars.only(WindowInsetsSides.Top)),
            tint = Color.White
        )
        val focusManager = LocalFocusManager.current
        val keyboardController = LocalSoftwareKeyboardController.current

        // ImeAction.Next together with moveFocus(Down) sends the keyboard's Next key to the
        // password field below.
        TextField(
            value = userName,
            onValueChange = { userName = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 36.dp, end = 16.dp),
            label = { Text(text = "User Name") },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = {
                focusManager.moveFocus(FocusDirection.Down)
            }),
            singleLine = true,
            colors = TextFieldDefaults.textFieldColors(
                unfocusedIndicatorColor = MaterialTheme.colors.onPrimary,
                focusedIndicatorColor = MaterialTheme.colors.onPrimary,
                textColor = MaterialTheme.colors.onPrimary
            )
        )

        // Done clears focus and hides the keyboard before submitting, so the keyboard is already
        // closing when the loader or a dialog appears.
        TextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 36.dp),
            label = { Text(text = "Password") },
            trailingIcon = {
                val icon = if (isPasswordVisible) R.drawable.ic_show_password else R.drawable.ic_hide_password
                IconButton(onClick = { isPasswordVisible = !isPasswordVisible }) {
                    // The eye icon shows the state that a tap switches to: ic_show_password while
                    // the text is visible, ic_hide_password while it is masked.
                    Icon(painter = painterResource(id = icon), contentDescription = null)
                }
            },
            visualTransformation = if (isPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = {
                focusManager.clearFocus()
                keyboardController?.hide()
                loginRequestHandler(userName, password)
            }),
            singleLine = true,
            colors = TextFieldDefaults.textFieldColors(
                unfocusedIndicatorColor = MaterialTheme.colors.onPrimary,
                focusedIndicatorColor = MaterialTheme.colors.onPrimary,
                textColor = MaterialTheme.colors.onPrimary,
                trailingIconColor = MaterialTheme.colors.onPrimary
            )
        )

        // Only emptiness is tested, so whitespace counts as input: ("a", "") gives false, but ("
        // ", "x") gives true, and the handler later trims " " to an empty string.
        val isSignInAvailable = canSignIn(userName, password)
        // The login button is dimmed while either field is empty
        val buttonBackgroundColor = if (isSignInAvailable) Color.White.copy(alpha = 0.8f) else Color.White.copy(alpha = 0.5f)
        // Alpha pairs are 0.8/0.5 for the background and 0.5/0.3 for the text, available versus
        // unavailable. The button stays enabled in both cases and only looks disabled.
        val buttonTextColor = if (isSignInAvailable) Color.Black.copy(alpha = 0.5f) else Color.Black.copy(alpha = 0.3f)

        Button(
            onClick = {
                if (isSignInAvailable) {
                    // A tap with an empty field does nothing here, whereas the Done path reaches
                    // the handler and raises the credentials dialog.
                    loginRequestHandler(userName, password)
                }
            },
            modifier = Modifier
                .height(45.dp)
                .fillMaxWidth()
                .padding(start = 50.dp, end = 50.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = buttonBackgroundColor)
        ) {
            Text(
                text = stringResource(id = R.string.login),
                color = buttonTextColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Only the text itself is clickable. The zero side and bottom padding leave the 28 dp top
        // gap as the only spacing.
        Text(
            text = stringResource(id = R.string.forgot_password),
            modifier = Modifier
                .padding(start = 0.dp, top = 28.dp, end = 0.dp, bottom = 0.dp)
                .clickable { onForgotPasswordClick() },
            color = LinkColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = AppFontFamily
        )
    }
}

/**
 * Shows a single-action dialog with the credentials error message. The caller decides what the OK
 * action does, and the dialog stays up for as long as the caller keeps composing it.
 */
@Composable
fun ShowLoginError(handleClick: () -> Unit) {
    ActionDialog(
        R.string.error,
        R.string.valid_credentials_error,
        R.string.ok_lbl,
        { handleClick() }
    )
}

/**
 * The view model comes from Hilt by default, scoped to the current navigation entry when a NavHost
 * provides one, so its LiveData outlives recompositions of this screen.
 */
@Composable
fun ShowSignInScreen(
    appState: AppState,
    signInViewModel: SignInViewModel = hiltViewModel()
) {
    LaunchedEffect(Unit) {
        // Keyed on Unit, the screen-view event is logged once each time this composable enters
        // composition, not on every recomposition.
        signInViewModel.logAnalytics(UiState.Idle, "SCREEN_SIGN_IN")
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // observeAsState gives null until each LiveData emits, so the checks below compare with
        // true and treat null as false.
        val error = signInViewModel.failure.observeAsState()
        val isLoading = signInViewModel.showLoader.observeAsState()
        val isLoginSuccess = signInViewModel.loginSuccess.observeAsState()
        val showLoginErrorResponse = signInViewModel.showLoginError.observeAsState()

        if (showLoginErrorResponse.value == true) {
            // Passing dismissLoginError as a method reference lets the view model clear the flag
            // that keeps this dialog composed.
            ShowLoginError(signInViewModel::dismissLoginError)
        }

        if (error.value != null) {
            // NoInternet is shown as a connectivity message; any type other than the two listed
            // falls back to the generic message.
            val errorMessage = when (error.value) {
                is AppFailure.NoInternet -> stringResource(id = R.string.no_internet_connection)
                is AppFailure.Failure -> stringResource(id = R.string.account_mis_match_error)
                else -> stringResource(id = R.string.unspecified_error_message)
            }
            // Setting the failure to null makes error.value null on the next recomposition, which
            // removes the dialog.
            ErrorDialog(
                errorMessage = errorMessage,
                action = { signInViewModel.setError(null) }
            )
        }

        if (isLoading.value == true) {
            // The loader and the form are composed together while loading, so the form's state is
            // kept during a login request.
            LoadingIndicatorBox(true)
        }

        if (isLoginSuccess.value == true) {
            // Keyed on Unit, the navigation runs once while this branch stays in composition;
            // popping LoginScreenRoute inclusively removes sign-in from the back stack so Back
            // cannot return to it.
            LaunchedEffect(Unit) {
                appState.navController.navigate(ScreenRoute.HomeScreenRoute.route) {
                    popUpTo(ScreenRoute.LoginScreenRoute.route) { inclusive = true }
                }
            }
        } else {

            // While login has not succeeded the form stays composed, so the text the user typed
            // survives error dialogs and retries.
            RenderSignInContent(
                appState.navController,
                signInViewModel::logAnalytics,
                { userName, password ->
                    if (userName.isNotEmpty() && password.isNotEmpty()) {
                        // The emptiness test runs on the raw input and the log records the
                        // untrimmed user name; only the values stored in the view model are
                        // trimmed.
                        logSignInTap(userName, signInViewModel::logAnalytics)
                        signInViewModel.userName.value = userName.trim()
                        signInViewModel.password.value = password.trim()
                        signInViewModel.login()
                    } else {
                        // Writing the flag directly shows ShowLoginError above on the next
                        // recomposition, through the same observer used for other credential
                        // errors.
                        signInViewModel.showLoginError.value = true
                    }
                }
            )

        }
    }
}

/**
 * True only when both strings have at least one character; blank strings pass.
 */
fun canSignIn(userName: String, password: String): Boolean {
    return userName.isNotEmpty() && password.isNotEmpty()
}

/**
 * Builds a one-entry map keyed "userName" and reports the sign-in tap through the given logger
 * under UiState.Failed. A fresh map is created on every call.
 */
fun logSignInTap(
    userName: String,
    logger: (UiState, String, HashMap<String, Any>?) -> Unit
) {
    val map = HashMap<String, Any>()
    map["userName"] = userName
    logger(UiState.Failed, "TAP_BUTTON_SIGN_IN", map)
}
