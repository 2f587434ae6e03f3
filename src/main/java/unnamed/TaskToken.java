package unnamed;

/**凭证*/
class TaskToken {
}
